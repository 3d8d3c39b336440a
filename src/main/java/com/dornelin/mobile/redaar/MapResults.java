/*
 * Shows a Google map centred on a stored origin, draws one circle per entry of a JSON result set,
 * and fetches new results from a server for a tapped point, for the device location, or on a
 * repeating timer. A fetch goes from getNewData through getQueryURL into ReadJSONFeedTask, whose
 * background step calls readJSONFeed. The finished task tags the response, draws it through
 * drawOnThread and drawMarkers, stores it in Main.queryResult and passes it to the host activity.
 * The static googlemap, latitude, longitude and circles are shared with the static
 * positionNewLocation, which other classes can call. positionNewLocation needs onCreateView to
 * have set googlemap first, and drawMarkers needs newInstance to have created circles. Sharing
 * takes a map snapshot, stamps a logo on it, saves it as a JPEG and hands that file to a send
 * intent.
 */
package com.dornelin.mobile.redaar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map fragment whose host activity must implement OnFragmentInteractionListener; onAttach throws a
 * ClassCastException for any other activity.
 */
public class MapResults extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String MOPUB_BANNER_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";
    /**
     * Static tracker set in onCreate and used later by the map-click listener to send events.
     */
    private static Tracker mTracker;
    private static MarkerOptions marker;
    private MapView map;
    /**
     * Origin shared by positionNewLocation and by onPostExecute, which writes it into each
     * response as originlat/originlon. The locate button, the update loop and onCreateView change
     * it. A map tap fetches for the tapped point but leaves it unchanged, so a tap's response
     * carries the last located origin.
     */
    public static Double latitude = 0.0;
    public static Double longitude = 0.0;
    private JSONObject results;
    private JSONArray geoResults;
    private JSONObject mParam1;
    private String mParam2;
    private TextView numberIndicator;
    private RelativeLayout numberBack;
    private ImageView iconIndicator;
    private ImageView mapLegend;
    private GridView mapGrid;
    private ProgressDialog progress;
    private ImageButton  locateButton;
    private ToggleButton updateButton;
    private ImageButton  tweetButton;
    private ImageButton  mailButton;
    private ImageButton  closeButton;
    private InputStreamReader instreamreader;
    private OnFragmentInteractionListener mListener;
    private GoogleMap.OnMapClickListener clickListener;
    private Date now;
    /**
     * Reused by getQueryURL, which empties it at the start of each call. Its callers run on the UI
     * thread.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Static, so positionNewLocation can work without an instance. It is set only in onCreateView.
     */
    private static GoogleMap googlemap;
    private static final int red = Color.argb(255, 255, 0, 0);
    private static final int orange = Color.argb(255, 255, 128, 0);
    private static final int yellow = Color.argb(255, 255, 255, 51);

    /**
     * Toggled by updateButton and read by updateTask on each tick.
     */
    private boolean locationUpdates = false;
    /**
     * True from onPreExecute to onPostExecute. While it is set, update ticks skip their fetch.
     */
    private boolean dataRequesting  = false;
    /**
     * Holds every circle that drawMarkers adds, so the next draw or an empty response can take
     * them off the map. The list is created only in newInstance.
     */
    private static ArrayList<Circle> circles;
    /**
     * Created on the thread that constructs the fragment; updateTask runs on that thread's looper.
     */
    private Handler handler = new Handler();
    private Button routingButton;

    /**
     * Polling loop for the update toggle. It re-posts itself while updates are on; a tick that finds
     * a request in flight skips only its own round, so a slow response does not stop the loop.
     */
    private Runnable updateTask = new Runnable() {
        public void run() {
            if (Main.isInternetPresent) {
                if (locationUpdates) handler.postDelayed(this, Constants.TIME);
                if (locationUpdates && !dataRequesting) {
                    // With no fix yet, this tick does nothing. The re-post above has already
                    // scheduled the next one.
                    Location loc = Main.gps.getCurrent();
                    if (loc != null) {
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        getNewData(latLng);
                        // Recentres the map at zoom 16 and clears it right after the request
                        // starts. The circles for the new data are drawn later, when the task
                        // finishes.
                        MapResults.positionNewLocation(true, 16);
                        TabResults.getThreat().update();
                    }
                }
            } else {
                ((Main)getActivity()).turnOnInternet();
            }

        }
    };

    private int overallNumber;

    /**
     * Stores param1 as a JSON string because a Bundle cannot hold a JSONObject; a null param1 is
     * stored as "{}". It also replaces the static circles list, which drops references to circles
     * from any earlier instance.
     */
    public static MapResults newInstance(JSONObject param1, String param2, Context c) {
        MapResults fragment = new MapResults();
        Bundle args = new Bundle();
        if ((param1 != null) && (!param1.equals("")))
            args.putString(ARG_PARAM1, param1.toString());
        else
            args.putString(ARG_PARAM1, new JSONObject().toString());
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // Must run before drawMarkers or removeCircles is first used, since both iterate this
        // list.
        circles = new ArrayList<Circle>();
        return fragment;
    }

    /**
     * Replaces mParam1. onCreate overwrites it from the arguments, so a value set before onCreate
     * is lost. A value set after onCreate but before onCreateView supplies the origin coordinates.
     */
    public void setParams(JSONObject s) {
        mParam1 = s;
    }

    /**
     * Returns the shared tracker for the given id, creating it on first use.
     */
    synchronized Tracker getTracker(Constants.TrackerName trackerId) {
        // Caches one tracker per id in Main.mTrackers. An id that matches neither branch caches
        // null, and later calls return that null.
        if (!Main.mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
            Tracker t;
            if (trackerId == Constants.TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == Constants.TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = null;
            }
            Main.mTrackers.put(trackerId, t);
        }
        return Main.mTrackers.get(trackerId);
    }

    public MapResults() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // If parsing fails, the exception is ignored and mParam1 keeps its prior value.
                mParam1 = new JSONObject(getArguments().getString(ARG_PARAM1));
            } catch (Exception e) {

            }
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Sends a screen-view hit every time the fragment is created.
        mTracker = getTracker(Constants.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Redaar map");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * Same effect as setParams: the next onCreateView reads its origin from this object.
     */
    public void setData(JSONObject d) {
        mParam1 = d;
    }

    /**
     * Picks the header icon for Main.queryType. Some compared values are in the percent-encoded
     * form that getQueryURL puts into the URL path. A type that matches no branch leaves the
     * layout's default image.
     */
    private void setIconIndicator(ImageView v) {
        if (Main.queryType.equals("parkiranje")) {
            v.setImageResource(R.drawable.s1_parkiranje);
        } else if (Main.queryType.equals("hitrost")) {
            v.setImageResource(R.drawable.s1_hitrost);
        } else if (Main.queryType.equals("pas")) {
            v.setImageResource(R.drawable.s1_pas);
        } else if (Main.queryType.equals("telefon")) {
            v.setImageResource(R.drawable.s1_telefon);
        } else if (Main.queryType.equals("alkohol%20in%20droge")) {
            v.setImageResource(R.drawable.s1_alkohol);
        } else if (Main.queryType.equals("vinjeta")) {
            v.setImageResource(R.drawable.s1_vinjeta);
        } else if (Main.queryType.equals("pajek")) {
            v.setImageResource(R.drawable.s1_pajek);
        } else if (Main.queryType.equals("nepravilna%20vo\u017enja")) {
            v.setImageResource(R.drawable.s1_drugi_prekrski);
        } else if (Main.queryType.equals("nesre\u010da")) {
            v.setImageResource(R.drawable.s1_nesrece);
        }  else if (Main.queryType.equals("kolo")) {
            v.setImageResource(R.drawable.s1_kolo);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.  Note this is not needed -- we could
            // just run the code below, where we would create and return
            // the view hierarchy; it would just never be used.
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_fragment_map_results, container, false);

        RelativeLayout demo = (RelativeLayout)view.findViewById(R.id.mapDemoOverlay);
        // The overlay appears only until it is first tapped. The tap hides it, sets
        // Main.mapDemoShown and saves the "noshowdemo" flag to preferences; commit writes
        // synchronously.
        if (Main.mapDemoShown) demo.setVisibility(View.GONE);
        demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                Main.mapDemoShown = true;
                Main.sharedpreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = Main.sharedpreferences.edit();
                editor.putBoolean("noshowdemo", true);
                editor.commit();
            }
        });

        iconIndicator     = (ImageView)view.findViewById(R.id.mapselectedicon);
        setIconIndicator(iconIndicator);
        numberIndicator   = (TextView)view.findViewById(R.id.mapnumberindicator);
        numberBack        = (RelativeLayout)view.findViewById(R.id.mapnumberindicatorback);
        mapLegend         = (ImageView)view.findViewById(R.id.maplegend);

        mapLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // A new dialog is built on every tap; its OK button only dismisses it.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.legenddialog);
                    dialog.setTitle(getActivity().getResources().getString(R.string.legend_title));

                    Button dialogButton = (Button) dialog.findViewById(R.id.okbutton);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

            }
        });

        locateButton = (ImageButton)view.findViewById(R.id.locateButton);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without connectivity, the activity is asked to turn on internet. With
                // connectivity but no location fix, the user is asked to enable GPS. Otherwise it
                // fetches for the current position and recentres on it.
                if (Main.isInternetPresent) {
                    Location loc = Main.gps.getCurrent();
                    if (loc != null) {
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        getNewData(latLng);
                        positionNewLocation(true, 16);
                    } else {
                        Main.start.askUserToOpenGPS();
                    }
                } else {
                    ((Main)getActivity()).turnOnInternet();
                }
            }
        });
        updateButton  = (ToggleButton)view.findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The flag flips before the connectivity check. When updates turn on, the
                    // first tick runs after Constants.TIME rather than at once.
                    locationUpdates = !locationUpdates;
                if (Main.isInternetPresent) {
                    if (locationUpdates) {
                        handler.postDelayed(updateTask, Constants.TIME);
                    } else {
                        turnOffUpdates();
                    }
                } else {
                    ((Main)getActivity()).turnOnInternet();
                }
            }
        });
        // Tags the stored data with directive "mapback" and takes the origin from it. If a key is
        // missing, the JSONException is logged and the static latitude and longitude keep their
        // previous values.
        try{
            mParam1.put("directive","mapback");
            latitude    = mParam1.getDouble("originlat");
            longitude   = mParam1.getDouble("originlon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map  = (MapView)view.findViewById(R.id.map_fragment);
        // The MapView does not follow the fragment lifecycle by itself, so onCreate and onResume
        // are forwarded here by hand.
        map.onCreate(savedInstanceState);

// Gets to GoogleMap from the MapView and does initialization stuff
        map.onResume();
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        googlemap = map.getMap();

        // Order matters: positionNewLocation clears the map before the last result set is drawn.
        // In the reverse order the clear would erase the circles just drawn.
        positionNewLocation(true, 16);
        drawOnThread(Main.queryResult);



        googlemap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Logs the query type and the tapped coordinates, then fetches for the tapped
                // point without moving the camera or the marker.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Map").setAction(Main.queryType).setLabel(latLng.latitude + ", " + latLng.longitude).build());
                getNewData (latLng);
            }
        });
            tweetButton = (ImageButton)view.findViewById(R.id.tweetButton);
            tweetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The sharing panel belongs to the activity layout. Each share button slides
                    // it down and hides it before starting the snapshot.
                    RelativeLayout shareDialog = (RelativeLayout) getActivity().findViewById(R.id.mapSharingView);
                    Animation slide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                            R.anim.slide_down);
                    shareDialog.startAnimation(slide);
                    shareDialog.setVisibility(View.INVISIBLE);
                    captureMapScreen("twitter");
                }
            });
            mailButton = (ImageButton)view.findViewById(R.id.mailButton);
            mailButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RelativeLayout shareDialog = (RelativeLayout) getActivity().findViewById(R.id.mapSharingView);
                    Animation slide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                            R.anim.slide_down);
                    shareDialog.startAnimation(slide);
                    shareDialog.setVisibility(View.INVISIBLE);
                    captureMapScreen("email");

                }
            });
            closeButton = (ImageButton)view.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RelativeLayout shareDialog = (RelativeLayout) getActivity().findViewById(R.id.mapSharingView);
                    Animation slide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                            R.anim.slide_down);
                    shareDialog.startAnimation(slide);
                    shareDialog.setVisibility(View.INVISIBLE);
                }
            });
            // Tells the activity to rebuild its options menu with sharing shown; onResume does the
            // same when the fragment returns.
            Main.isSharingShown = true;
            getActivity().invalidateOptionsMenu();



        return view;
    }

    /**
     * The snapshot arrives asynchronously. The callback stamps the logo, writes the file, then
     * starts the share intent that reads the same file. Any value of social other than "twitter"
     * or "email" only saves the image.
     */
    public void captureMapScreen(final String social) {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.maplogo);
                bitmap = overlay(bitmap, watermark);
                saveImage(bitmap);
                if(social.equals("twitter")) {
                    sendShareTwit();
                } else if (social.equals("email")) {
                    sendEmail();
                }
            }
        };

        googlemap.snapshot(callback);
    }

    /**
     * Returns a new bitmap the size of bmp1 with bmp2 drawn unscaled at its top-left corner. Any
     * part of bmp2 beyond bmp1's bounds is clipped.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Always writes to redaar/snapshot.jpg under external storage and replaces any earlier file.
     * sendShareTwit and sendEmail build the same path. A write failure is only logged, and sharing
     * still goes ahead with whatever file is there.
     */
    private void saveImage(Bitmap bmp){
        String root = Environment.getExternalStorageDirectory().toString();
        //create folder
        File myDir = new File(root + "/redaar");
        myDir.mkdirs();
        //create name of the file
        String fname = "snapshot.jpg";
        File file = new File(myDir, fname);
        if (file.exists ())
            file.delete ();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the loop by removing any pending tick and keeps the toggle in step when called from
     * outside. updateButton is null before onCreateView, hence the check.
     */
    public void turnOffUpdates() {
        locationUpdates = false;
        handler.removeCallbacks(updateTask);
        if (updateButton != null)
            updateButton.setChecked(false);
    }
    /**
     * With clear true, it removes every map object, circles included, adds the location marker,
     * and always uses zoom 16. For example, (true, 12) still zooms to 16, while (false, 12) moves
     * the camera to zoom 12 and leaves the map contents as they are.
     */
    public static void positionNewLocation(boolean clear, int zoom) {
        if (clear) {
            googlemap.clear();
            marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title("Tu ste vi")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.locmarker)).flat(true);
            googlemap.addMarker(marker);
        }
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(clear ? 16 : zoom).build();
        googlemap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Each call starts a new task. Requests that overlap are not merged, and each one draws its
     * own result when it finishes.
     */
    private void getNewData(LatLng latLng) {
        new ReadJSONFeedTask().execute(getQueryURL(latLng.latitude, latLng.longitude));
    }

    /**
     * Builds the path server/lat,lon/radius/vehicle/type/hourBucket,weekday/. The hour bucket is
     * HOUR_OF_DAY/3: at 14:30 it is 14/3 = 4, so the buckets run from 0 to 7. The weekday is
     * DAY_OF_WEEK-1, so Sunday is 0 and Wednesday is 3, giving "4,3/" in this example. With
     * logging enabled, serialNumber and "/loc" are appended.
     */
    private String getQueryURL(double lat, double lon) {
        now = new Date();
        // Sets the shared Main.cal to the current time, so other users of that calendar see this
        // time afterwards.
        Main.cal.setTime(now);
        sb.setLength(0);
        sb.append(getResources().getString(R.string.SERVERURL)).append(lat).append(",").append(lon).append("/")
                .append(Main.queryRadius).append("/").append(Constants.vehicleType).append("/").append(Main.queryType).append("/")
                .append(Main.cal.get(Calendar.HOUR_OF_DAY)/3).append(",")
                .append(Main.cal.get(Calendar.DAY_OF_WEEK)-1).append("/");
        if (Constants.loggingEnabled) sb.append(Main.serialNumber).append("/loc");
        return sb.toString();
    }

    /**
     * Text on the count badge is black below 500 and white from 500 upward.
     */
    private int  getColorForThreat(int number) {
        return number<500 ? getResources().getColor(R.color.black) :
                getResources().getColor(R.color.white);
    }
    /**
     * Badge bands: below 50, 50 to 99, 100 to 499, 500 to 999, and 1000 or more. For example, 120
     * selects capsule50.
     */
    private int  getDrawableForThreat(int number) {
        return number<50 ? R.drawable.capsule :
                 (number>=50 && number<100) ? R.drawable.capsule25 :
                 (number>=100 && number<500) ? R.drawable.capsule50 :
                 (number>=500 && number<1000) ? R.drawable.capsule75 :
                                                R.drawable.capsule100;
    }


    /**
     * Removes the previous circles, shows the total from threat.number on the badge, then draws
     * one circle per entry of "results". Each entry reads geo as [lat, lon], a number and a threat
     * level of high, medium or low. A JSONException stops the loop, and circles added before it
     * stay on the map.
     */
    private void drawMarkers(JSONObject mParam1) {
        if (circles.size() > 0) removeCircles();
        try {
            geoResults      = mParam1.getJSONArray("results");
            threatResult    = mParam1.getJSONObject("threat");
            numberIndicator.setText(getResources().getString(R.string.total) + threatResult.getString("number"));
            int nr          = threatResult.getInt("number");
            numberBack.setBackgroundResource(getDrawableForThreat(nr));
            numberIndicator.setTextColor(getColorForThreat(nr));

            if (geoResults != null && geoResults.length() > 0) {
                // Declared outside the loop, so an entry with an unknown threat level reuses the
                // previous entry's colours. If it is the first entry, it gets 0 for both.
                int color = 0;
                int border = 0;
                for (int i=0; i< geoResults.length(); i++) {
                    JSONObject entry = geoResults.getJSONObject(i);
                    JSONArray coord = entry.getJSONArray("geo");
                    double lat      = coord.getDouble(0);
                    double lon      = coord.getDouble(1);
                    int number      = entry.getInt("number");
                    String threat   = entry.getString("threat");
                    if (threat.equals("high")) {
                        color = getActivity().getResources().getColor(R.color.purpletrans);
                        border = getActivity().getResources().getColor(R.color.purple);
                    } else  if (threat.equals("medium")) {
                        color = getActivity().getResources().getColor(R.color.orangetrans);
                        border = getActivity().getResources().getColor(R.color.orange);
                    } else  if (threat.equals("low")) {
                        color = getActivity().getResources().getColor(R.color.yellowtrans);
                        border = getActivity().getResources().getColor(R.color.yellow);
                    }
                    // The radius is in metres and grows with the square root of the count: a
                    // number of 90 gives sqrt(100) = 10 m.
                    CircleOptions circleOptions = new CircleOptions()
                            .center(new LatLng(lat, lon))
                            .fillColor(color)
                            .strokeColor(border)
                            .strokeWidth(4)
                            .radius(Math.sqrt(number + 10));

                    Circle circle = googlemap.addCircle(circleOptions);
                    circles.add(circle);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Holds the last "threat" object that drawMarkers parsed.
     */
    public JSONObject threatResult;

    private void removeCircles() {
        // Takes each listed circle off the map.
        for (Circle c : circles) c.remove();
    }
    public void onDestroyViewa() {
        super.onDestroyView();

        if (map != null) {
            FragmentTransaction t = Main.fragmentManager.beginTransaction();
            t.remove(Main.fragmentManager.findFragmentById(getId()));
            t.commit();
            map = null;
        }
    }

    /**
     * Forwards data to the host only while it is attached; mListener is null after onDetach.
     */
    public void onButtonPressed(JSONObject s) {
        if (mListener != null) {
            mListener.onFragmentInteraction(s);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the step from onCreateView so the menu shows sharing again when the fragment
        // returns.
        Main.isSharingShown = true;
        getActivity().invalidateOptionsMenu();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(JSONObject data);
    }
    @Override
    public void onDestroy() {
        // Removes any pending tick so the update loop does not outlive the fragment.
        handler.removeCallbacks(updateTask);
        super.onDestroy();
    }


    /**
     * runOnUiThread runs the draw at once when called on the UI thread, as both callers are, and
     * posts it otherwise.
     */
    private void drawOnThread(final JSONObject response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawMarkers(response);
            }
        });
    }
    /**
     * Fetches one URL off the UI thread. The pre and post steps run on the UI thread, so setting
     * dataRequesting and showing the dialog need no locking.
     */
    private class ReadJSONFeedTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            dataRequesting = true;
            // A new dialog is created per request and stored in the shared field; onPostExecute
            // dismisses whichever dialog the field holds.
            progress = new ProgressDialog(getActivity());
            progress.setTitle(getResources().getString(R.string.progress_title));
            progress.setMessage(getResources().getString(R.string.progress_text));
            progress.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // An empty string is returned on a non-200 status or an I/O error. The JSONObject
            // constructor then throws, and onPostExecute only closes the progress dialog.
            return readJSONFeed(urls[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            dataRequesting = false;
            try {
                JSONObject response =  new JSONObject(result);
                if (response != null) {
                    // Tags the response as a click result with the current origin before the host
                    // sees it.
                    response.put("directive", "click");
                    response.put("originlat",  latitude);
                    response.put("originlon",  longitude);
                    // Throws if "results" is missing. In that case the catch only dismisses the
                    // dialog, and Main.queryResult keeps the earlier data.
                    if (response.getJSONArray("results").length()>0) {
                        drawOnThread(response);
                    } else {
                        removeCircles();
                    }

                    // Stored so that a view created later draws this set in onCreateView.
                    Main.queryResult = response;
                }
                progress.dismiss();
                // The host receives the tagged response even when it has no results.
                mListener.onFragmentInteraction(response);

            } catch (Exception e) {
                progress.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the body only on status 200. Lines are joined without separators, which keeps JSON
     * intact. The connection manager is shut down after each call because every call builds its
     * own client.
     */
    public String readJSONFeed(String URL) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(URL);
        // gzip is requested; a body that the server compresses is unpacked before it is read.
        httpGet.addHeader("Accept-Encoding", "gzip");
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                Header encoding = response.getFirstHeader("Content-Encoding");
                if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) content = new GZIPInputStream(content);
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while((line = reader.readLine()) != null){
                    stringBuilder.append(line);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        client.getConnectionManager().shutdown();
        return stringBuilder.toString();
    }

    private void sendShareTwit() {

    try {
        // Sends the saved snapshot and text. It targets the first matching activity whose class
        // name contains "twitter"; if there is none, it falls back to a chooser. If no activity
        // can take the intent, a toast is shown instead.
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);

        String filename = "snapshot.jpg";
        File imageFile = new File(Environment.getExternalStorageDirectory(), "/redaar/" + filename);

        tweetIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.twitter_text));
        tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        tweetIntent.setType("image/jpeg");

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for(ResolveInfo ri: activities){
            if(ri.activityInfo.name.contains("twitter")){
                tweetIntent.setClassName(
                        ri.activityInfo.packageName,
                        ri.activityInfo.name );
                resolved = true;
                break;
            }
        }
        if(!resolved){
            tweetIntent = Intent.createChooser(tweetIntent, getResources().getString(R.string.twitter_choose_client));
        }
        startActivity(tweetIntent);
    } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
    }
    }

    private void sendEmail() {
        // Always opens a chooser with the saved snapshot, a subject and body text from resources.
        File imageFile = new File(Environment.getExternalStorageDirectory(), "/redaar/snapshot.jpg");

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("image/jpeg");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_mailtitle));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_mailtext));
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share_mailexclamation)));

    }

}
