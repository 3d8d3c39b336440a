/*
 * Shows the start screen: a grid of ten image buttons, each bound by index to a query kind in the
 * static list that newInstance fills. A tap records that kind and its radius in Main, then checks
 * Play services, network and a location fix. It then either builds a query URL for the current
 * position or, outside the country bounds or without a fix, offers a query at fixed Ljubljana
 * coordinates. MapJSONFeedTask downloads the URL off the UI thread through readJSONFeed, tags the
 * parsed JSON with its origin and hands it to the host activity's listener. getQueryURL stores the
 * coordinates in lat and lon, which the task later copies into the result, so the URL must be
 * built before the task runs.
 */
package com.dornelin.mobile.redaar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Start screen with a grid of query buttons.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class GridFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private static GradientDrawable gd = new GradientDrawable();

    /**
     * Reused buffer for getQueryURL, emptied with setLength(0) on each call, so it only ever holds
     * the latest URL.
     */
    private StringBuilder sb = new StringBuilder();

    private OnFragmentInteractionListener mListener;

    /**
     * Coordinates of the last URL built by getQueryURL, kept as floats; onPostExecute writes them
     * into the result as originlat and originlon, so overlapping queries both report the later
     * origin.
     */
    private float lat, lon;

    /**
     * Last position read from Main.gps; it is refreshed at view creation and on every tap, and it
     * is null when there is no fix.
     */
    private Location loc;

    /**
     * Parallel to ICON_IDS by index; not read in this class.
     */
    private static final int[] CLICK_IDS = {R.id.parkClick, R.id.speedClick, R.id.beltClick, R.id.phoneClick, R.id.drinkClick, R.id.vignetteClick,
            R.id.towClick, R.id.baddrivingClick, R.id.accidentClick, R.id.biciClick};
    /**
     * Button ids in the same order as limits; onCreateView binds the i-th Limitation to the i-th
     * id, so both lists must keep the same length and order.
     */
    private static final int[] ICON_IDS = {R.id.iconPark, R.id.iconSpeeding, R.id.iconBelt, R.id.iconPhone, R.id.iconDrink, R.id.iconVignette,
            R.id.iconTow, R.id.iconOther, R.id.iconAccident, R.id.biciFill};


    private static HashMap<Integer, Limitation> limitations;
    /**
     * Query kinds shared by all instances, rebuilt by initLimitations on each newInstance call;
     * onCreateView iterates it, so newInstance must have run in this process before any view is
     * created.
     */
    private static ArrayList<Limitation> limits;

    /**
     * Static, fetched from the Main.mTrackers cache in onCreate, so every instance sends through
     * the same app tracker.
     */
    private static Tracker tracker;

    private JSONObject response, threat;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GridFragment.
     */
    public static GridFragment newInstance(String param1, String param2) {
        GridFragment fragment = new GridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // Besides packing the arguments, this marks the start screen as the last fragment and
        // refills the static query list that onCreateView iterates.
        Main.lastFrag = "startButton";
        initLimitations();
        return fragment;
    }

    /**
     * Dialog shown by MapJSONFeedTask while a query runs; a newer task overwrites the field, and
     * each task dismisses whatever the field holds when it finishes.
     */
    private ProgressDialog progress;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Get tracker.
        tracker = getTracker(
                Constants.TrackerName.APP_TRACKER);
        // Set screen name.
        tracker.setScreenName("Redaar start");
        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Lazily creates one tracker per id from its XML config and caches it in Main.mTrackers, so
     * later calls for the same id reuse it; an id other than the two handled ones caches null. The
     * method is synchronized on this fragment, so it only serializes calls made through the same
     * instance.
     */
    synchronized Tracker getTracker(Constants.TrackerName trackerId) {
        if (!Main.mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
            Tracker t = null;

            if (trackerId == Constants.TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == Constants.TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            Main.mTrackers.put(trackerId, t);

        }
        return Main.mTrackers.get(trackerId);
    }

    /**
     * Puts nothing into the bundle and does not call the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Main.lastFrag = "startButton";
        View v = inflater.inflate(R.layout.start_grid, container, false);

        // Opens the app's private preference file and shares the handle through Main on every view
        // creation.
        Main.sharedpreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // The tap-to-dismiss demo overlay is handled only in single-pane layout; after a tap,
        // Main.startDemoShown hides it on later view creations, and the noshowdemo preference
        // records the choice.
        if (!Main.isDualPane) {
            final RelativeLayout demo = (RelativeLayout) v.findViewById(R.id.startDemoOverlay);
            if (Main.startDemoShown) demo.setVisibility(View.GONE);
            demo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    Main.startDemoShown = true;

                    Main.sharedpreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = Main.sharedpreferences.edit();
                    editor.putBoolean("noshowdemo", true);
                    // commit writes synchronously on the UI thread, and its result is not checked.
                    editor.commit();
                }
            });
        }

        // Position at view creation; each tap reads it again, since the fix may change while the
        // screen is open.
        loc = Main.gps.getCurrent();


        // c walks ICON_IDS in step with limits, binding limitation c to icon c.
        int c=0;
        // Each listener captures its own Limitation l, so a tap uses that entry's name, range and
        // vehicle type; limits must not have more entries than ICON_IDS, or ICON_IDS[c] throws.
        for (final Limitation l : limits)
        {

            final ImageButton btn = (ImageButton) v.findViewById(ICON_IDS[c]);
            try {
                btn.setClickable(true);//make buttons clickable again
            } catch (Exception e) {

            }

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View b) {

                    // Kind and radius go into shared Main fields because getQueryURL reads them
                    // from there; they must be set before any URL is built, including the
                    // Ljubljana fallbacks.
                    Main.queryType = l.name;//set current query type
                    Main.queryRadius = l.range;//set current query radius
                    loc = Main.gps.getCurrent();// update location variable

                       // Checks run in this order: Play services, then network, then a location
                       // fix. Each failure gets its own prompt and stops the query.
                       if (Main.googlePlayConnected) {
                            if (Main.isInternetPresent) {

                                if (loc != null)
                                {
                                    // Logs the tapped kind as an event whose label is the raw
                                    // coordinates joined by a comma, e.g. "46.05, 14.5".
                                    if (tracker != null && loc != null)
                                    {
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("Start")
                                                .setAction(l.name)
                                                .setLabel(loc.getLatitude() + ", " + loc.getLongitude())
                                                .build());
                                    }

                                    // Constants.SLOVENIA is read as {min latitude, min longitude,
                                    // max latitude, max longitude}; the comparisons are strict, so
                                    // a point exactly on an edge counts as outside and gets the
                                    // dialog.
                                    if (loc.getLatitude() > Constants.SLOVENIA[0] && loc.getLatitude() < Constants.SLOVENIA[2] && loc.getLongitude() > Constants.SLOVENIA[1] && loc.getLongitude() < Constants.SLOVENIA[3]) {

                                        if (loc == null) {
                                            askUserToOpenGPS();

                                        } else {
                                            // Builds the URL on the UI thread, which also stores
                                            // lat and lon for the result, then downloads it in the
                                            // background.
                                            new MapJSONFeedTask().execute(getQueryURL(loc, l.vehicleType));
                                        }

                                    }
                                    //LJUBLJANA
                                    else {
                                        // Outside the box, the user is only offered the fixed city
                                        // query; closing the dialog any other way than its OK
                                        // button sends nothing.
                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.setContentView(R.layout.sloveniadialog);
                                        dialog.setTitle(getActivity().getResources().getString(R.string.slovenia_title));
                                        Button dialogButton = (Button) dialog.findViewById(R.id.okbutton);
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();

                                                Constants.ljubljana.setLatitude(46.054661);
                                                Constants.ljubljana.setLongitude(14.506369);

                                                // This fallback always queries as "car", even when
                                                // the tapped button carries another vehicle type,
                                                // while kind and radius stay those of the tapped
                                                // button.
                                                new MapJSONFeedTask().execute(getQueryURL(Constants.ljubljana, "car"));

                                            }
                                        });

                                        dialog.show();
                                    }
                                }
                                else {
                                    // There is no fix at all, so the user may open the location
                                    // settings or query the fixed city instead.
                                    askUserToOpenGPS();

                                }

                            } else turnOnInternet();
                        } else {
                            // Google Play Services are not available

                            Toast.makeText(getActivity(), "Google play services not available", Toast.LENGTH_SHORT).show();
                            ((Main) getActivity()).showGooglePlayDialog();

                        }

                }
            });
            c += 1;
        }

        // invalidateOptionsMenu makes the activity rebuild its menu so that the reset flag takes
        // effect at once.
        Main.isSharingShown = false;//so that we can show sharing options in the menu
        getActivity().invalidateOptionsMenu();

        return v;

    }


    /**
     * Offers two ways out when no position is available: open the system location settings, which
     * does not retry the query, or run the query at the fixed city coordinates as "car", using the
     * kind and radius already set in Main.
     */
    public void askUserToOpenGPS() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
        // Show mAlertDialog to open GPS
        mAlertDialog.setTitle(getActivity().getResources().getString(R.string.loc_dialog_title))
                .setMessage(getActivity().getResources().getString(R.string.loc_dialog_message))
                .setPositiveButton(getActivity().getResources().getString(R.string.loc_dialog_settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // open location settings
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getActivity().startActivity(intent);
                                dialog.dismiss();


                            }
                        })

                .setNegativeButton(getActivity().getResources().getString(R.string.loc_dialog_lj),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // fall back to Ljubljana

                                Constants.ljubljana.setLatitude(46.054661);
                                Constants.ljubljana.setLongitude(14.506369);

                                new MapJSONFeedTask().execute(getQueryURL(Constants.ljubljana, "car"));

                                dialog.cancel();

                            }
                        }).show();
    }


    private void statHit()
    {
    }

    private Date now;

    /**
     * Builds SERVERURL + "lat,lon/radius/vehicle/kind/slot,day/", where slot is the hour divided
     * by 3 (0 to 7) and day is DAY_OF_WEEK minus 1 (Sunday 0 to Saturday 6). For example, a
     * parking tap at 46.05, 14.5 at 14:30 on a Wednesday yields
     * ...46.05,14.5/350/car/parkiranje/4,3/. As a side effect it overwrites now, Main.cal, lat and
     * lon.
     */
    private String getQueryURL(Location location, String vehicle) {

        now = new Date();
        Main.cal.setTime(now);

        // Narrowed to float, so both the URL and the origin fields carry float precision, not the
        // full double.
        lat = (float) location.getLatitude();
        lon = (float) location.getLongitude();
        sb.setLength(0);

        sb.append(getResources().getString(R.string.SERVERURL)).append(lat).append(",").append(lon).append("/").append(Main.queryRadius)
                .append("/").append(vehicle).append("/").append(Main.queryType).append("/").append(Main.cal.get(Calendar.HOUR_OF_DAY) / 3)
                .append(",").append(Main.cal.get(Calendar.DAY_OF_WEEK) - 1).append("/");
                // With logging on, the device serial and a "loc" segment are appended after the
                // trailing slash.
                if (Constants.loggingEnabled)
                {
                    sb.append(Main.serialNumber).append("/loc");
                }
        return sb.toString();

    }

    /**
     * Forwards a result to the host activity and does nothing once the fragment is detached and
     * mListener is null.
     */
    public void onButtonPressed(JSONObject s) {
        if (mListener != null) {
            mListener.onFragmentInteraction(s);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails attachment at once if the activity does not implement the listener, so later code
        // can call mListener without a cast.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment keeps no reference to the activity; a task that
        // finishes after this point throws inside onPostExecute's try block and is caught there.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(JSONObject data);
    }

    /**
     * Order must match ICON_IDS: the last entry reuses the "nepravilna vožnja" type with vehicle
     * "cyclist". Names are already URL-encoded (%20) because they go straight into the query path;
     * ranges become the radius segment.
     */
    private static void initLimitations() {

        limits = new ArrayList<Limitation>();
        limits.add(new Limitation("parkiranje", 350, "car"));
        limits.add(new Limitation("hitrost", 1000, "car"));
        limits.add(new Limitation("pas", 1000, "car"));
        limits.add(new Limitation("telefon", 1000, "car"));
        limits.add(new Limitation("alkohol%20in%20droge", 1000, "car"));
        limits.add(new Limitation("vinjeta", 2500, "car"));
        limits.add(new Limitation("pajek", 350, "car"));
        limits.add(new Limitation("nepravilna%20vo\u017enja", 2500, "car"));
        limits.add(new Limitation("nesre\u010da", 1000, "car"));
        limits.add(new Limitation("nepravilna%20vo\u017enja", 1000, "cyclist"));
    }

    /**
     * Downloads the query result in the background and passes the parsed JSON to the listener.
     * param: URLs the parameters for the doInBackground method (String[] URLs)
     */
    private class MapJSONFeedTask extends AsyncTask<String, Void, String> {
        /**
         * Shows a progress dialog while the query runs.
         */
        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the download; the dialog goes into the fragment field
            // so that onPostExecute can close it.
            progress = new ProgressDialog(getActivity());
            progress.setTitle(getResources().getString(R.string.progress_title));
            progress.setMessage(getResources().getString(R.string.progress_text));
            progress.show();


        }

        @Override
        protected String doInBackground(final String... URLs) {

            // Only the first URL is used; readJSONFeed returns an empty string on any HTTP or I/O
            // failure.
            return readJSONFeed(URLs[0]);

        }//end doInBackground

        /**
         * onPostExecute(Result) invoked on the UI thread after the background computation finishes.
         * The result of the background computation is passed to this step as a parameter.
         */
        @Override
        protected void onPostExecute(final String result) {
            try {

                // An empty or non-JSON body makes this throw, which lands in the catch block; that
                // closes the dialog and skips the listener, so a failed query shows nothing
                // further.
                JSONObject json = new JSONObject(result);
                if (json != null) {
                    // Adds directive = "tabs" and the query origin taken from lat and lon, then
                    // keeps the object in Main.queryResult before the listener sees it; after a
                    // Ljubljana fallback, the origin is the city's coordinates.
                    json.put("directive", "tabs");
                    json.put("originlat", lat);
                    json.put("originlon", lon);
                    Main.queryResult = json;

                }


                progress.dismiss();
                mListener.onFragmentInteraction(json);

            } catch (Exception e) {
                progress.dismiss();
                e.printStackTrace();
            }

        }//end onPostExecute
    }//end MapJSONFeedTask

    /**
     * Blocking GET, called here only from doInBackground. It joins the body into one string
     * without line breaks and decodes it with the platform default charset. A status other than
     * 200, or a protocol or I/O failure, is logged and returns whatever was read so far, usually
     * an empty string.
     */
    public String readJSONFeed(String URL) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(URL);
        // Advertises gzip; a body that the server compresses is unpacked before it is read.
        httpGet.addHeader("Accept-Encoding", "gzip");

        try {
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                Header encoding = response.getFirstHeader("Content-Encoding");
                if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) inputStream = new GZIPInputStream(inputStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } else {
                Log.e("JSON", "Failed to download file");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A new client is made on every call and shut down after both success and caught failures,
        // so its connections are released.
        httpClient.getConnectionManager().shutdown();

        return (stringBuilder.toString());

    }

    /**
     * Prompts only while Main.isInternetPresent is false. The dialog cannot be cancelled, so the
     * user must pick mobile data, Wi-Fi or quitting the app.
     */
    void turnOnInternet() {
        if (!Main.isInternetPresent) {
            // Show mAlertDialog to turn on mobile data
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getResources().getString(R.string.internet_dialog_title))
                    .setMessage(getResources().getString(R.string.internet_dialog_message))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.internet_dialog_mobile),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {


                                    Intent intentData = new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS);
                                    final ComponentName cName = new ComponentName(
                                            "com.android.phone",
                                            "com.android.phone.MobileNetworkSettings");
                                    intentData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {

                                        // Opens the general settings screen; only if that throws
                                        // does it fall back to the roaming settings screen with an
                                        // explicit component.
                                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                    } catch (final Exception e) {
                                        intentData = new Intent(
                                                Settings.ACTION_DATA_ROAMING_SETTINGS);
                                        final ComponentName cName1 = new ComponentName(
                                                "com.android.phone",
                                                "com.android.phone.Settings");
                                        intentData.setComponent(cName1);
                                        intentData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intentData);
                                    }

                                    // read the hidden mobile data flag via reflection
                                    boolean res = false;
                                    final ConnectivityManager cm = (ConnectivityManager) getActivity()
                                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                                    final Class<?> cmClass;
                                    try {
                                        cmClass = Class.forName(cm.getClass().getName());
                                        final Method method = cmClass
                                                .getDeclaredMethod("getMobileDataEnabled");
                                        method.setAccessible(true);
                                        // Any failure of the reflective call, such as the method
                                        // being absent, leaves res false.
                                        res = (Boolean) method.invoke(cm);

                                    } catch (final Exception e) {
                                    }

                                    // The check runs as soon as startActivity returns, so it sees
                                    // the data setting as it was before the user acts in settings;
                                    // the flag is only ever raised here, never cleared.
                                    if (res) {
                                        Main.isInternetPresent = true;
                                    }
                                }
                            })
                    .setNeutralButton(getResources().getString(R.string.internet_dialog_wifi),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {

                                    final WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

                                    Intent intentData = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    final ComponentName cName = new ComponentName(
                                            "com.android.settings",
                                            "com.android.settings.wifi.WifiSettings");
                                    intentData.setComponent(cName);
                                    intentData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intentData);

                                    // Same timing as the mobile branch: the Wi-Fi state is read
                                    // immediately, not after the user returns.
                                    if (wifiManager.isWifiEnabled()) {
                                        Main.isInternetPresent = true;
                                    }
                                }
                            }
                    )
                    .setNegativeButton(getResources().getString(R.string.internet_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // Quitting closes the GPS connections before finishing the
                                    // activity.
                                    Main.gps.closeGPS();// close gps connections
                                    getActivity().finish();// close app

                                }
                            }).show();
        }
    }


}//end fragment
