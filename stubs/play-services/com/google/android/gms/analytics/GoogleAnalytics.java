/*
 * Stand-in for Google Play services' analytics, which no registry here serves: only the members
 * that Redaar calls. Its trackers write each hit to the log (tag "Analytics") instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * Returns a new instance on each call, unlike the real getInstance, which returns one shared
     * instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context);
    }

    /** The tracker is named after its configuration resource (R.xml.app_tracker gives "app_tracker"). */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
