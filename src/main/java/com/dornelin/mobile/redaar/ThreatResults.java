/*
 * Shows the threat statistics held in Main.queryResult as one pie graph of the current overall
 * threat, five bar graphs (weekday, hour, month, temperature, weather) with the present bucket
 * highlighted, and a grid of small map indicators. newInstance stores the JSON argument as text in
 * the bundle, and onCreate parses it back and records an analytics screen view through getTracker,
 * which caches trackers in Main.mTrackers. onCreateView inflates the layout and calls update only
 * if the argument holds a "threat" object, but update reads its data from Main.queryResult. The
 * pie slices, calendar and tracker are static, so every instance shares them.
 */
package com.dornelin.mobile.redaar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ThreatResults.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ThreatResults#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ThreatResults extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set by onCreateView from mParam1, then replaced inside update by the "threat" object of
     * Main.queryResult.
     */
    private JSONObject threat;
    private JSONObject currentWeather;

    private GridView mapGrid;
    private BarGraph gBar;
    private PieGraph gPie;

    private OnFragmentInteractionListener mListener;

    private JSONObject mParam1;
    private String mParam2;

    /**
     * Value drawn by the pie graph; update sets it to 0.0 when "overAllNow" is absent.
     */
    private double overallNow;

    private JSONArray results;

    /**
     * Bar labels for the graph being drawn, indexed by bar position, so a distribution array must
     * not have more entries than its label array.
     */
    private String[] labels;
    private String[] warnings;
    private String txtPieLabel;

    private Button backButton;
    private Button toMapButton;

    private JSONArray tempDistData;
    private JSONArray dayDistData;
    private JSONArray hourDistData;
    private JSONArray weatherDistData;
    private JSONArray monthDistData;


    /**
     * Created in newInstance and shared by all instances; showPieGraph resets their values and
     * goals on each call, so newInstance must have run at least once before a pie is drawn.
     */
    private static PieSlice yes;
    private static PieSlice no;


    private TextView textView;

    /**
     * NOW is fixed when the class loads, and cal is shared; update resets cal to the current time
     * before it reads the day, hour and month.
     */
    private static final Date NOW = new Date();
    private static final Calendar cal = Calendar.getInstance();

    private View view;
    /**
     * Index of the bar to highlight, reused in turn for each graph that update draws.
     */
    private int accent;

    private static Tracker tracker;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ThreatResults.
     */
    // TODO: Rename and change types and number of parameters
    public static ThreatResults newInstance(JSONObject param1, String param2) {
        ThreatResults fragment = new ThreatResults();
        Bundle args = new Bundle();
        // A null param1 is stored as an empty object "{}", so onCreate always gets text it can
        // parse.
        if (param1 != null && !param1.equals("")) {
            args.putString(ARG_PARAM1, param1.toString());
        } else {
            args.putString(ARG_PARAM1, new JSONObject().toString());
        }
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // NOW is fixed once when the class loads; update moves cal to the present before it picks
        // the highlighted day, hour and month.
        cal.setTime(NOW);

        yes = new PieSlice();
        no = new PieSlice();
        return fragment;
    }

    /**
     * onCreate overwrites mParam1 from the bundle whenever arguments exist, so only a call made
     * after onCreate and before onCreateView changes what onCreateView sees.
     */
    public void setParams(JSONObject s) {
        this.mParam1 = s;
    }

    public ThreatResults() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // If parsing fails, the exception is swallowed and mParam1 keeps its earlier
                // value, which is null unless setParams ran.
                mParam1 = new JSONObject(getArguments().getString(ARG_PARAM1));
            } catch (Exception e) {

            }
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        //Get tracker.
        tracker = getTracker(Constants.TrackerName.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName("Redaar threat");

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Creates at most one tracker per id and keeps it in Main.mTrackers for later calls. An id
     * other than the two known ones stores and returns null. The lock is on this fragment instance
     * only.
     */
    synchronized Tracker getTracker(Constants.TrackerName trackerId) {
        if (!Main.mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());

            Tracker t = null;
            if(trackerId == Constants.TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == Constants.TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            Main.mTrackers.put(trackerId, t);

        }
        return Main.mTrackers.get(trackerId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_fragment_threat_results, container, false);
        // getJSONObject throws when "threat" is missing or mParam1 is null; the exception is
        // printed and the view comes back without graphs.
        try {
            threat = mParam1.getJSONObject("threat");
            if (threat != null) {
                update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * The type picks the label set: 0 weekdays, 1 hours, 2 months, 3 temperatures, 4 weather. A
     * type outside 0 to 4 keeps the labels from the previous call. When shouldAccent is set, the
     * bar at index accent is brown and all others are grenade100. The first malformed entry ends
     * the loop, keeping the bars built so far. viewID must name a BarGraph inside v.
     */
    private void showBarGraph (View v, JSONArray data, int accent, boolean showLabels, int viewID, int type, boolean shouldAccent) {
        int len;
        switch (type) {
            case 0: labels = this.getResources().getStringArray(R.array.days_in_week);
                break;
            case 1: labels = this.getResources().getStringArray(R.array.hour_ints);
                break;
            case 2: labels = this.getResources().getStringArray(R.array.month_names);
                break;
            case 3: labels = this.getResources().getStringArray(R.array.temp_ints);
                break;
            case 4: labels = this.getResources().getStringArray(R.array.weather_ints);

        }
        ArrayList<Bar> points = new ArrayList<Bar>();
        Bar bar;
        len = data.length();
        for(int i = 0; i < len; i++) {
            try {
                double val = data.getJSONObject(i).getDouble("freq");
                bar = new Bar();
                bar.setName(labels[i]);
                bar.setValue((float) val);

                if (shouldAccent) {
                    bar.setColor(i == accent ? this.getActivity().getResources().getColor(R.color.brown) : this.getActivity().getResources().getColor(R.color.grenade100));
                } else bar.setColor(this.getActivity().getResources().getColor(R.color.grenade100));

                points.add(bar);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        gBar = (BarGraph) v.findViewById(viewID);
        gBar.setShowBarText(showLabels);
        gBar.setBars(points);
    }

    /**
     * Maps Main.queryType, compared in its URL-encoded form with "%20" for spaces, to a warning
     * array. "pajek" reuses the parking warnings, and any unmatched type gets the accident
     * warnings.
     */
    private String[] getWarnings () {
        return Main.queryType.equals("parkiranje") ? this.getResources().getStringArray(R.array.warn_parking) :
                Main.queryType.equals("hitrost") ? this.getResources().getStringArray(R.array.warn_speeding) :
                        Main.queryType.equals("pas") ? this.getResources().getStringArray(R.array.warn_belt) :
                                Main.queryType.equals("telefon") ? this.getResources().getStringArray(R.array.warn_phone) :
                                        Main.queryType.equals("alkohol%20in%20droge") ? this.getResources().getStringArray(R.array.warn_drink) :
                                                Main.queryType.equals("vinjeta") ? this.getResources().getStringArray(R.array.warn_vignette) :
                                                        Main.queryType.equals("pajek") ? this.getResources().getStringArray(R.array.warn_parking)
                                                                : Main.queryType.equals("nepravilna%20vo\u017enja") ? this.getResources().getStringArray(R.array.warn_baddriving) :
                                                                        this.getResources().getStringArray(R.array.warn_accident);
    }

    /**
     * The value sets the colour and the label: above 30 uses warnings[0], above 20 up to 30 uses
     * [1], above 15 up to 20 uses [2], and anything else uses [3]. So each warning array needs at
     * least four entries. The "yes" slice animates from 0 to data and "no" from 70 to 70 minus
     * data, so the goals always total 70. For example, with data 25, "yes" ends at 25 and "no" at
     * 45 in grenade75, labelled warnings[1].
     */
    private void showPieGraph (View v, double data, int accent, boolean showLabels, int viewID) {
        warnings = getWarnings();
        TextView percentage = (TextView) v.findViewById(R.id.piePercentage);
        txtPieLabel = warnings[0];
        gPie = (PieGraph) v.findViewById(viewID);
        gPie.removeSlices();
        gPie.setInnerCircleRatio(195);
        gPie.setPadding(2);
        yes.setValue(0);
        yes.setGoalValue((int) data);
        if (data > 30) {
            yes.setColor(this.getActivity().getResources().getColor(R.color.grenade100));
        } else if (data > 20) {
            yes.setColor(this.getActivity().getResources().getColor(R.color.grenade75));
            txtPieLabel = warnings[1];
        } else if (data > 15) {
            yes.setColor(this.getActivity().getResources().getColor(R.color.grenade50));
            txtPieLabel = warnings[2];
        } else if (data > 10) {
            yes.setColor(this.getActivity().getResources().getColor(R.color.grenade25));
            txtPieLabel = warnings[3];
        } else {
            yes.setColor(this.getActivity().getResources().getColor(R.color.grenade25));
            txtPieLabel = warnings[3];
        }
        percentage.setText(txtPieLabel);
        no.setValue(70);
        no.setGoalValue(70 - (int) data);
        no.setColor(this.getActivity().getResources().getColor(R.color.lightgrey));

        gPie.addSlice(yes);
        gPie.addSlice(no);
        gPie.setDuration(200);
        gPie.setInterpolator(new AccelerateDecelerateInterpolator());
        gPie.animateToGoalValues();
        // Tapping the pie shows a short toast explaining what the graph means.
        gPie.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.threat_pieexplain), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Needs the view from onCreateView, because every graph is looked up inside it. Any missing
     * key throws JSONException, which is caught at the end, so graphs after the failing step are
     * not redrawn.
     */
    public void update () {
        try {
            // Populate all threat data fragments
            threat = Main.queryResult.getJSONObject("threat");
            tempDistData = threat.getJSONArray("tempDistribution");
            dayDistData = threat.getJSONArray("dayDistribution");
            hourDistData = threat.getJSONArray("hourDistribution");
            weatherDistData = threat.getJSONArray("weatherDistribution");
            monthDistData = threat.getJSONArray("monthDistribution");
            currentWeather = threat.getJSONObject("currWeather");

            /* overall threat value shown in the pie graph */
            if (threat.opt("overAllNow") != null) {
                // opt returns null for an absent key, so a missing "overAllNow" falls back to zero
                // instead of throwing.
                overallNow = threat.getDouble("overAllNow");
            } else {
                overallNow = 0.0;
            }

            accent = 0;
            showPieGraph(view, overallNow, accent, false, R.id.pieOverall);

            /*
             * Calendar counts Sunday as 1 and Monday as 2; shift it so that
             * Monday is 0 and Sunday is 6.
             */
            cal.setTime(new Date());
            // For example, Wednesday is 4 and becomes 2, while Sunday is 1, becomes -1 and is then
            // set to 6.
            accent = cal.get(Calendar.DAY_OF_WEEK) - 2;
            if (accent == -1) {
                accent = 6;
            }
            showBarGraph(view, dayDistData, accent, false, R.id.barHoloGraphDays, 0, true);

            /* hours are grouped into 3-hour buckets, giving 8 bars */
            accent = cal.get(Calendar.HOUR_OF_DAY)/3;
            // For example, 14:00 gives 14/3 = 4, and 23:00 gives bucket 7.
            showBarGraph(view, hourDistData, accent, false, R.id.barHoloGraphHours, 1, true);

            // Calendar months count from zero, so January highlights the first bar.
            accent = cal.get(Calendar.MONTH);
            showBarGraph(view, monthDistData, accent, false, R.id.barHoloGraphMonths, 2, true);

            /*
             * temp and weather don't always have the same values
             * and need some conditional work to get them to fit the x-axis
             */
            accent = currentWeather.getInt("temp")/5;
            // For example, 17 degrees gives 17/5 = 3. Any negative temperature is forced to bucket
            // 6, overriding the truncated quotient, such as -3/5 = 0.
            if (currentWeather.getInt("temp") < 0) {
                accent = 6;
            }
            showBarGraph(view, tempDistData, accent, false, R.id.barHoloGraphTemp, 3, true);

            // An "obs" of "sun" highlights bar 1, "rain" highlights bar 2, and any other
            // observation highlights bar 0.
            if (currentWeather.getString("obs").equals("sun")) {
                accent = 1;
            }
            else if (currentWeather.getString("obs").equals("rain")) {
                accent = 2;
            }
            else {
                accent = 0;
            }
            showBarGraph(view, weatherDistData, accent, false, R.id.barHoloGraphWeather, 4, true);

            // show small map indicators
            mapGrid = (GridView) view.findViewById(R.id.gridMapIndicator);
            // The adapter gets the whole query result. A tap shows Main.explanations[position], so
            // that array needs an entry for every grid cell.
            mapGrid.setAdapter(new LinearViewGridAdapter(this.getActivity(), Main.queryResult));
            mapGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                                   Toast.makeText(ThreatResults.this.getActivity(), Main.explanations[position], Toast.LENGTH_SHORT).show();
                                               }
                                           }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(JSONObject s) {
        // Forwards the object only while an activity is attached; otherwise the call does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(s);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener interface, or attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callbacks reach the activity after detaching.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(JSONObject s);
    }

}
