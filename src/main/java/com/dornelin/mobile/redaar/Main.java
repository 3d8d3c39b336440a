/*
 * Fills the static fields the fragments read when it is created: preferences, the demo flags,
 * connectivity, Play services status, the GPS listener, serial number and explanation strings.
 * After that it adds the start grid. Fragments report back through onFragmentInteraction, whose
 * directive either swaps the grid for fresh result tabs or refreshes the open tabs. Back on the
 * grid stops location updates before the activity finishes.
 */
package com.dornelin.mobile.redaar;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The launcher activity: hosts the start grid and, after a query, the results tabs. Its static
 * fields are the state that the fragments share.
 */
public class Main extends FragmentActivity implements GridFragment.OnFragmentInteractionListener,
        MapResults.OnFragmentInteractionListener, ThreatResults.OnFragmentInteractionListener,
        StreetList.OnFragmentInteractionListener {

    public static String lastFrag;
    public static HashMap<Constants.TrackerName, Tracker> mTrackers = new HashMap<Constants.TrackerName, Tracker>();
    public static SharedPreferences sharedpreferences;
    public static boolean isDualPane = false;
    public static boolean startDemoShown;
    public static boolean mapDemoShown;
    public static GPS gps;
    public static boolean googlePlayConnected;
    public static boolean isInternetPresent;
    public static String queryType;
    public static int queryRadius;
    public static JSONObject queryResult;
    public static Calendar cal = Calendar.getInstance();
    public static String serialNumber;
    public static boolean isSharingShown;
    public static GridFragment start;
    public static FragmentManager fragmentManager;
    public static String[] explanations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        sharedpreferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        // Both demo flags come from the one "noshowdemo" key, so once it is saved neither demo
        // shows again.
        startDemoShown = sharedpreferences.getBoolean("noshowdemo", false);
        mapDemoShown = startDemoShown;
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Connectivity is read only here; later changes in the network don't update this flag.
        isInternetPresent = network != null && network.isConnected();
        googlePlayConnected = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        // Location updates begin here and end only in onBackPressed.
        gps = new GPS(this);
        serialNumber = Build.SERIAL;
        explanations = getResources().getStringArray(R.array.explanations);

        fragmentManager = getSupportFragmentManager();
        // The grid is added without a back stack entry, so it is the screen Back returns to from
        // the results.
        start = GridFragment.newInstance(null, null);
        fragmentManager.beginTransaction().add(R.id.container, start).commit();
    }

    public void showGooglePlayDialog() {
        GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), this, 0).show();
    }

    public void turnOnInternet() {
        start.turnOnInternet();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare, and the share item appears only while
        // isSharingShown is set.
        menu.clear();
        if (isSharingShown) menu.add(R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens the sharing panel, since share is the only item ever added.
        findViewById(R.id.mapSharingView).setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * "tabs" shows a new result in place of the grid (Back returns to the grid); "click" brings the
     * threat page and the street list up to date with Main.queryResult.
     */
    @Override
    public void onFragmentInteraction(JSONObject data) {
        String directive = data.optString("directive");
        if (directive.equals("tabs")) {
            // Popping first removes any open results, so the back stack never holds more than one
            // results entry and Back always leads to the grid.
            fragmentManager.popBackStackImmediate();
            fragmentManager.beginTransaction().replace(R.id.container, new TabResults()).addToBackStack(null).commit();
        } else if (directive.equals("click")) {
            // Needs TabResults to have built its pages already, since both getters return its
            // static fields.
            TabResults.getThreat().update();
            TabResults.getStreets().update();
        }
    }

    @Override
    public void onBackPressed() {
        // An empty back stack means the grid is showing and this Back will finish the activity, so
        // the listener is removed first.
        if (fragmentManager.getBackStackEntryCount() == 0) gps.closeGPS();
        super.onBackPressed();
    }
}
