/*
 * Starts Main with Play services installed and no fix, taps parking, picks Ljubljana in the
 * location dialog and waits until the tabs are up and the street page has resumed. The tests then
 * drive the map, threat page, street list, share controls and Back. They read answers from
 * Main.queryResult and pages through TabResults' static getters. Map taps, the locate button and
 * update ticks each send a query whose answer replaces queryResult, so waiting compares object
 * identity. Colour checks draw views into bitmaps and look for exact pixel values.
 */
package com.dornelin.mobile.redaar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The results tabs after a parking query from the start grid in Main, on a device with no location
 * fix yet: the query goes out around Ljubljana.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ResultsTest {

    /**
     * A fresh activity for each test, built in setUp.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        Device.startServer();
        Device.installPlayServices();
        // No Device.fix before this, so the first query always meets the location dialog.
        main = Robolectric.setupActivity(Main.class);
        query(R.id.iconPark);
    }

    private void query(int button) throws Exception {
        // Cleared so a result left by an earlier test can't satisfy the checks on this one.
        Main.queryResult = null;
        main.findViewById(button).performClick();
        // With no fix, the latest alert is the location dialog, and its negative button queries
        // around Ljubljana.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Also waits for the street page to resume, so all three pages are live before a test
        // touches them.
        Device.waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 1 && TabResults.getStreets().isResumed());
    }

    /** Waits for the answer to a query sent from the map. */
    private JSONObject awaitClick(final JSONObject before) throws Exception {
        // Compared by reference: each answer is a new object, so even an answer with the same
        // content counts as new.
        Device.waitFor(() -> Main.queryResult != before);
        return Main.queryResult;
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scans every pixel until the first exact ARGB match, so only pixels drawn in exactly that
     * colour count, not anti-aliased blends.
     */
    private static boolean hasColour(Bitmap bitmap, int colour) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == colour) return true;
        }
        return false;
    }

    private int colour(int id) {
        // Resolves a colour resource to its ARGB value for pixel comparison.
        return main.getResources().getColor(id);
    }

    @Test
    public void mapShowsTheMarkerCirclesTotalAndIcon() throws Exception {
        JSONObject threat = Main.queryResult.getJSONObject("threat");
        int number = threat.getInt("number");
        TextView total = (TextView) main.findViewById(R.id.mapnumberindicator);
        assertEquals(main.getString(R.string.total) + number, total.getText().toString());
        // Total text is black below 500 and white from 500 up.
        assertEquals(number < 500 ? Color.BLACK : Color.WHITE, total.getCurrentTextColor());
        // Background by count: below 50 capsule, 50 to 99 capsule25, 100 and up capsule50; 75
        // gives capsule25.
        int capsule = number < 50 ? R.drawable.capsule : number < 100 ? R.drawable.capsule25 : R.drawable.capsule50;
        assertEquals(capsule, shadowOf(main.findViewById(R.id.mapnumberindicatorback).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.s1_parkiranje,
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.mapselectedicon)).getDrawable()).getCreatedFromResId());

        Bitmap map = draw(main.findViewById(R.id.map_fragment));
        assertTrue(hasColour(map, 0xFF1565C0));
        JSONArray results = Main.queryResult.getJSONArray("results");
        // Each threat level is paired with its colour resource id, stored as a string so one array
        // holds both.
        String[][] borders = {{"high", "" + R.color.purple}, {"medium", "" + R.color.orange}, {"low", "" + R.color.yellow}};
        for (String[] border : borders) {
            // A level is present when the serialized results contain it, and its colour must
            // appear on the map exactly when it is present.
            boolean present = results.toString().contains("\"threat\":\"" + border[0] + "\"");
            assertEquals(border[0], present, hasColour(map, colour(Integer.parseInt(border[1]))));
        }

        View demo = main.findViewById(R.id.mapDemoOverlay);
        assertEquals(View.VISIBLE, demo.getVisibility());
        // Dismissing the map demo saves "noshowdemo", which Main reads on the next start to skip
        // both demos.
        demo.performClick();
        assertEquals(View.GONE, demo.getVisibility());
        assertTrue(main.getSharedPreferences(main.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getBoolean("noshowdemo", false));
    }

    @Test
    public void legendOpensAndCloses() {
        main.findViewById(R.id.maplegend).performClick();
        Dialog legend = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.legend_title), shadowOf(legend).getTitle());
        legend.findViewById(R.id.okbutton).performClick();
        assertFalse(legend.isShowing());
    }

    @Test
    public void mapTapQueriesTheTappedPointAndUpdatesEveryTab() throws Exception {
        JSONObject before = Main.queryResult;
        View map = main.findViewById(R.id.map_fragment);
        // 150 pixels right of the centre, a point east of the map's centre at the same height.
        float x = map.getWidth() / 2f + 150, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same spot make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        JSONObject after = awaitClick(before);

        assertEquals("click", after.getString("directive"));
        String label = ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.contains("category=Map"))
                .reduce((a, b) -> b).get().msg.replaceAll(".*label=([^,]+), ([^,}]+).*", "$1 $2");
        assertEquals(46.054661, Double.parseDouble(label.split(" ")[0]), 1e-4);
        // Same latitude as Ljubljana, with a longitude east of it, as the tap's position implies.
        assertTrue(Double.parseDouble(label.split(" ")[1]) > 14.506369 + 0.001);

        // The click answer refreshes all three tabs: the map's total, threat grid cell 1 and the
        // street list's count.
        int number = after.getJSONObject("threat").getInt("number");
        assertEquals(main.getString(R.string.total) + number, ((TextView) main.findViewById(R.id.mapnumberindicator)).getText().toString());
        GridView grid = (GridView) main.findViewById(R.id.gridMapIndicator);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("" + number, ((TextView) cell.findViewById(R.id.Content)).getText().toString());
        assertEquals(after.getJSONArray("results").length(), ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void locateAsksForLocationThenQueriesTheFixAndAsksForInternetWhenOffline() throws Exception {
        // With still no fix, locate asks for location first.
        main.findViewById(R.id.locateButton).performClick();
        AlertDialog location = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.loc_dialog_title), shadowOf(location).getTitle());
        // its Ljubljana button opens new tabs in place of these, with Back still going to the grid
        ThreatResults old = TabResults.getThreat();
        location.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for the new threat page to replace the old one and resume.
        Device.waitFor(() -> TabResults.getThreat() != old && TabResults.getThreat().isResumed());
        // The old page is gone while the back stack still holds one entry, so Back still leads to
        // the grid.
        assertFalse(old.isAdded());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Now a fix exists, and locate queries it directly without a dialog.
        Device.fix(46.0514, 14.5060);
        JSONObject before = Main.queryResult;
        main.findViewById(R.id.locateButton).performClick();
        JSONObject after = awaitClick(before);
        assertEquals(46.0514, after.getDouble("originlat"), 1e-4);
        // The map's static position follows the fix.
        assertEquals(46.0514, MapResults.latitude, 1e-4);

        // Set directly because Main reads connectivity only when created; locate checks this flag
        // before querying.
        Main.isInternetPresent = false;
        main.findViewById(R.id.locateButton).performClick();
        assertEquals(main.getString(R.string.internet_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void updateToggleQueriesEveryPeriodUntilTurnedOff() throws Exception {
        Device.fix(46.0514, 14.5060);
        JSONObject before = Main.queryResult;
        main.findViewById(R.id.updateButton).performClick();
        // Advancing the looper by one period fires the first tick, Constants.TIME (30000 ms) after
        // the toggle.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.TIME));
        JSONObject after = awaitClick(before);
        assertEquals(46.0514, after.getDouble("originlat"), 1e-4);
        // The tick's answer reaches the threat grid's count cell.
        assertEquals(after.getJSONObject("threat").getInt("number") + "",
                ((TextView) ((GridView) main.findViewById(R.id.gridMapIndicator)).getAdapter()
                        .getView(1, null, null).findViewById(R.id.Content)).getText().toString());

        // A second click turns updates off, and three periods pass.
        main.findViewById(R.id.updateButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3 * Constants.TIME));
        // The sleep and idle give any background request time to deliver, so an unchanged result
        // means none was sent.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertSame(after, Main.queryResult);
    }

    @Test
    public void updatesGoOnThroughSlowAndFailedResponsesAndEndWithTheMap() throws Exception {
        Device.fix(46.0514, 14.5060);
        // a response slower than the period: the tick that finds it in flight waits for the next
        List<Runnable> inFlight = new ArrayList<>();
        // Queues AsyncTask work instead of running it, holding the first request in flight.
        ShadowPausedAsyncTask.overrideExecutor(inFlight::add);
        main.findViewById(R.id.updateButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2 * Constants.TIME));
        // Exactly one request is queued after two periods.
        assertEquals(1, inFlight.size());
        // Restores normal execution so later requests run by themselves.
        ShadowPausedAsyncTask.overrideExecutor(null);
        JSONObject before = Main.queryResult;
        // Running the held request by hand delivers its answer.
        inFlight.get(0).run();
        before = awaitClick(before);
        // The next tick after that sends a fresh query again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.TIME));
        before = awaitClick(before);

        // a failed response closes the progress dialog and the next tick asks again
        Device.server.stop(0);
        // Nulled so startServer later builds a new server.
        Device.server = null;
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.TIME));
        // The latest dialog is the progress dialog of the tick that meets the stopped server.
        final Dialog progress = ShadowDialog.getLatestDialog();
        Device.waitFor(() -> !progress.isShowing());
        Device.startServer();
        // With the server back, the next tick's query succeeds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constants.TIME));
        before = awaitClick(before);

        // Back to the grid ends the updates with the map
        main.onBackPressed();
        // Two periods after Back, no tick has changed the result.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2 * Constants.TIME));
        assertSame(before, Main.queryResult);
    }

    @Test
    public void shareSavesTheWatermarkedSnapshotAndStartsTheShareIntents() throws Exception {
        RoboMenu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        // After a result, the prepared menu holds exactly the share item.
        assertEquals(1, menu.size());
        View sharing = main.findViewById(R.id.mapSharingView);
        main.onOptionsItemSelected(menu.getItem(0));
        assertEquals(View.VISIBLE, sharing.getVisibility());

        main.findViewById(R.id.tweetButton).performClick();
        // Choosing a share target hides the sharing panel again.
        assertEquals(View.INVISIBLE, sharing.getVisibility());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // With no matching app registered, sharing starts a chooser that wraps the send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.twitter_text), tweet.getStringExtra(Intent.EXTRA_TEXT));
        File snapshot = new File(Environment.getExternalStorageDirectory(), "redaar/snapshot.jpg");
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(snapshot));
        // The saved JPEG's red channel is below 120 near the corner and above 200 at the top
        // centre.
        assertTrue(Color.red(saved.getPixel(4, 4)) < 120);
        assertTrue(Color.red(saved.getPixel(saved.getWidth() / 2, 4)) > 200);

        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.twitterComposer";
        // Registers an activity that answers JPEG sends under the named package and class.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), twitter);
        main.findViewById(R.id.tweetButton).performClick();
        // Once that activity resolves, the tweet button starts it directly instead of a chooser.
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.composer.twitterComposer"),
                shadowOf(main).getNextStartedActivity().getComponent());

        main.findViewById(R.id.mailButton).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Mail also goes through a chooser, whose inner intent carries the share_mailtitle
        // subject.
        assertEquals(main.getString(R.string.share_mailtitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        main.onOptionsItemSelected(menu.getItem(0));
        main.findViewById(R.id.closeButton).performClick();
        // The close button hides the panel opened again just before.
        assertEquals(View.INVISIBLE, sharing.getVisibility());
    }

    @Test
    public void threatPageShowsWarningGraphsAndGridWithExplanations() throws Exception {
        JSONObject threat = Main.queryResult.getJSONObject("threat");
        double now = threat.getDouble("overAllNow");
        String[] warnings = main.getResources().getStringArray(R.array.warn_parking);
        // The warning is picked by overAllNow: above 30 gives index 0, above 20 index 1, above 15
        // index 2, else 3; 18 gives index 2.
        assertEquals(warnings[now > 30 ? 0 : now > 20 ? 1 : now > 15 ? 2 : 3],
                ((TextView) main.findViewById(R.id.piePercentage)).getText().toString());
        assertTrue(hasColour(draw(main.findViewById(R.id.barHoloGraphDays)), colour(R.color.brown)));
        assertTrue(hasColour(draw(main.findViewById(R.id.pieOverall)), colour(R.color.lightgrey)));

        main.findViewById(R.id.pieOverall).performClick();
        assertEquals(main.getString(R.string.threat_pieexplain), ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) main.findViewById(R.id.gridMapIndicator);
        // Tapping grid cell i toasts Main.explanations[i].
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        assertEquals(Main.explanations[2], ShadowToast.getTextOfLatestToast());

        // a last record three days ago shows three days
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DAY_OF_MONTH, -3);
        // The pattern quotes T and Z as literal text, so the time is written in the device's own
        // zone.
        threat.put("lastDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(last.getTime()));
        // put edited the threat object inside Main.queryResult in place, which update reads again.
        TabResults.getThreat().update();
        grid = (GridView) main.findViewById(R.id.gridMapIndicator);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("3 " + main.getString(R.string.threat_daystring), ((TextView) cell.findViewById(R.id.Content)).getText().toString());
        // A record three days old shows the threat_high icon.
        assertEquals(R.drawable.threat_high,
                shadowOf(((android.widget.ImageView) cell.findViewById(R.id.ColorIndicator)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void streetListSortsByCountAndCentresTheMapOnATappedStreet() throws Exception {
        // Moves to the street list tab, page 2.
        TabResults.viewPager.setCurrentItem(2);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        JSONArray results = Main.queryResult.getJSONArray("results");
        assertEquals(results.length(), list.getAdapter().getCount());
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < results.length(); i++) {
            String details = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.details1)).getText().toString();
            // The count is the text after the streets_nr prefix.
            int number = Integer.parseInt(details.substring(main.getString(R.string.streets_nr).length()));
            // Counts never rise down the list, starting from Integer.MAX_VALUE.
            assertTrue(number <= previous);
            previous = number;
        }
        View first = list.getAdapter().getView(0, null, list);
        String address = ((TextView) first.findViewById(R.id.rowTitle)).getText().toString();
        JSONObject street = null;
        for (int i = 0; i < results.length(); i++) {
            // Finds the first row's result by address; with duplicates the last match wins.
            if (results.getJSONObject(i).getString("address").equals(address)) street = results.getJSONObject(i);
        }
        // The first row is expected to be high or medium.
        int icon = street.getString("threat").equals("high") ? R.drawable.threat_high : R.drawable.threat_medium;
        assertEquals(icon, shadowOf(((android.widget.ImageView) first.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        list.performItemClick(first, 0, 0);
        assertEquals(street.getJSONArray("geo").getDouble(0), MapResults.latitude, 1e-9);
        assertEquals(street.getJSONArray("geo").getDouble(1), MapResults.longitude, 1e-9);
        // Tapping a street centres the map on the street's geo pair, latitude then longitude, and
        // brings back the map page.
        assertEquals(0, TabResults.viewPager.getCurrentItem());
    }

    @Test
    public void backReturnsToTheGridWhereANewQueryShowsOnlyItsOwnPagesAndBackAgainCloses() throws Exception {
        ThreatResults old = TabResults.getThreat();
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back pops the results, and the grid shows again.
        assertTrue(main.findViewById(R.id.iconSpeeding).isShown());

        query(R.id.iconSpeeding);
        // The new query's tabs removed the old pages, so none survive into the new result.
        assertFalse(old.isAdded());
        assertNotSame(old, TabResults.getThreat());
        assertTrue(TabResults.getThreat().isAdded());
        // The map icon follows the query type, speeding this time.
        assertEquals(R.drawable.s1_hitrost,
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.mapselectedicon)).getDrawable()).getCreatedFromResId());

        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        main.onBackPressed();
        // The first Back returns to the grid, and the second, on an empty back stack, finishes the
        // app.
        assertTrue(main.isFinishing());
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // That last Back also unsubscribed Main's GPS from location updates.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(Main.gps));
    }

    @Test
    public void everyScreenSendsItsScreenView() {
        String logs = ShadowLog.getLogsForTag("Analytics").toString();
        for (String screen : new String[]{"Redaar start", "Redaar map", "Redaar threat"}) {
            // Each screen shown during setUp's query logs its screen view.
            assertTrue(screen, logs.contains("screen=" + screen + " {type=screenview}"));
        }
    }
}
