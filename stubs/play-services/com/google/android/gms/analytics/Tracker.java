/*
 * Stand-in for Google Play services' analytics tracker: logs each hit under the tag "Analytics"
 * with the tracker's name and current screen name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", name + " screen=" + screenName + " " + hit);
    }
}
