/*
 * Taps a grid icon in Main under Robolectric after setting up the device through Device: Play
 * services, a fix, connectivity and the server. Each test then checks which dialog, toast or
 * result follows. Main's fields are static and outlive each activity, so queryResult is reset
 * before every test, and a null result afterwards means no query finished. The tests that reach
 * the tabs wait for them, since the answer arrives after background work on the main looper.
 */
package com.dornelin.mobile.redaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * A tap on a grid button in Main, through each branch of GridFragment's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server only if none is running, so it is shared by all tests.
        Device.startServer();
        Main.queryResult = null;
    }

    private static boolean tabsShown(Main main) {
        // Results replace the grid with a single back stack entry, so a count of 1 means the tabs
        // are up.
        return main.getSupportFragmentManager().getBackStackEntryCount() == 1;
    }

    @Test
    public void fixInsideSloveniaQueriesAndOpensTheMapTab() throws Exception {
        Device.installPlayServices();
        // Inside the Slovenia box (latitude 45.42 to 46.88, longitude 13.37 to 16.61), and set
        // before the activity starts, so the fix already exists when Main builds its GPS.
        Device.fix(46.0514, 14.5060);
        final Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.iconPark).performClick();
        Device.waitFor(() -> tabsShown(main));

        JSONObject result = Main.queryResult;
        assertEquals("tabs", result.getString("directive"));
        assertEquals(46.0514, result.getDouble("originlat"), 1e-4);
        assertEquals(14.5060, result.getDouble("originlon"), 1e-4);
        assertTrue(result.getJSONArray("results").length() > 0);
        // The parking icon queries type "parkiranje" with radius 350.
        assertEquals("parkiranje", Main.queryType);
        assertEquals(350, Main.queryRadius);
        // Results open on the map page, page 0.
        assertEquals(0, TabResults.viewPager.getCurrentItem());
        assertTrue(((TextView) main.findViewById(R.id.mapnumberindicator)).getText().toString()
                .endsWith(String.valueOf(result.getJSONObject("threat").getInt("number"))));
        // The tap is logged as an event whose action is the query type, in category Start.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(l -> l.msg.contains("action=parkiranje") && l.msg.contains("category=Start")));
    }

    @Test
    public void fixOutsideSloveniaOffersLjubljana() throws Exception {
        Device.installPlayServices();
        // Latitude 48.2082 is above the box's 46.88, so the tap asks whether to use Ljubljana.
        Device.fix(48.2082, 16.3738);
        final Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.iconSpeeding).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.slovenia_title), shadowOf(dialog).getTitle());
        dialog.findViewById(R.id.okbutton).performClick();
        Device.waitFor(() -> tabsShown(main));
        // The query goes out from Ljubljana's coordinates, not from the fix.
        assertEquals(46.054661, Main.queryResult.getDouble("originlat"), 1e-4);
        assertEquals(14.506369, Main.queryResult.getDouble("originlon"), 1e-4);
    }

    @Test
    public void noFixAsksForLocationSettingsOrLjubljana() throws Exception {
        Device.installPlayServices();
        final Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.iconBelt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.loc_dialog_title), shadowOf(dialog).getTitle());
        // The positive button opens location settings and sends no query.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(Main.queryResult);

        main.findViewById(R.id.iconBelt).performClick();
        // A second tap shows the dialog again; its negative button queries around Ljubljana.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.waitFor(() -> tabsShown(main));
        assertEquals(46.054661, Main.queryResult.getDouble("originlat"), 1e-4);
    }

    @Test
    public void noConnectionOffersSettingsAndQuitClosesTheApp() {
        Device.installPlayServices();
        Device.fix(46.0514, 14.5060);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the activity starts, because Main reads connectivity only in onCreate.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.iconPhone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.internet_dialog_title), shadowOf(dialog).getTitle());
        // The negative button quits the app.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(Main.queryResult);
    }

    @Test
    public void missingPlayServicesToastsAndShowsTheirDialog() {
        // Play services are not installed, so the tap stops at the Play check.
        Device.fix(46.0514, 14.5060);
        Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.iconDrink).performClick();
        assertEquals("Google play services not available", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Google Play services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(Main.queryResult);
    }

    @Test
    public void serverNotAnsweringLeavesTheGrid() throws Exception {
        Device.installPlayServices();
        Device.fix(46.0514, 14.5060);
        // The server is stopped and set to null, so startServer in finally builds a new one for
        // later tests.
        Device.server.stop(0);
        Device.server = null;
        try {
            final Main main = Robolectric.setupActivity(Main.class);
            main.findViewById(R.id.iconVignette).performClick();
            // The latest dialog is the progress dialog shown while the query is in flight.
            final Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The progress dialog closes once the request fails, leaving the grid in place with no
            // result.
            Device.waitFor(() -> !progress.isShowing());
            assertFalse(tabsShown(main));
            assertNull(Main.queryResult);
            assertTrue(main.findViewById(R.id.iconVignette).isShown());
        } finally {
            // Restores the server even when an assertion fails, so later tests still reach it.
            Device.startServer();
        }
    }
}
