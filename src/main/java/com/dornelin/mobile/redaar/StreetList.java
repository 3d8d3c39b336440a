package com.dornelin.mobile.redaar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link ListFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link StreetList.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link StreetList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StreetList extends ListFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private ListItem[] values;
    private MySimpleArrayAdapter adapter;

    // TODO: Rename and change types of parameters
    private JSONObject mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View v;

    private Context mContext;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StreetList.
     */
    // TODO: Rename and change types and number of parameters
    public static StreetList newInstance(JSONObject param1, String param2) {
        StreetList fragment = new StreetList();
        Bundle args = new Bundle();
        // Bundle cannot hold a JSONObject, so it is stored as its string form; a null param1
        // becomes an empty object so onCreate always has text to parse.
        if (param1 != null && !param1.equals("")) {
            args.putString(ARG_PARAM1, param1.toString());
        } else {
            args.putString(ARG_PARAM1, new JSONObject().toString());
        }
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setParams (JSONObject s) {
        this.mParam1 = s;
    }

    public StreetList() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // If parsing fails, mParam1 keeps whatever it held before, which is null or the
                // value passed to setParams.
                mParam1 = new JSONObject(getArguments().getString(ARG_PARAM1));
            } catch (Exception e ) {

            }
            mParam2 = getArguments().getString(ARG_PARAM2);
            mContext = this.getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_street_list, container, false);
        // values and the adapter are built from the same array, so a list position can index
        // values directly in onListItemClick.
        values = getStreets();
        adapter = new MySimpleArrayAdapter(this.getActivity(), values);
        setListAdapter(adapter);

        ListView list = (ListView) v.findViewById(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        return v;

    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        super.onListItemClick(l, v, pos, id);
        // pos indexes values, which is valid only while values and the current adapter come from
        // the same getStreets call, as both onCreateView and update ensure.
        MapResults.latitude = values[pos].lat;
        MapResults.longitude = values[pos].lon;
        MapResults.positionNewLocation(false, 18);
        TabResults.viewPager.setCurrentItem(0);
    }

    /**
     * Replaces both values and the adapter together so that click positions keep matching the rows
     * shown.
     */
    public void update () {
        /**
         *  rebuild the adapter with freshly loaded street data
         */
        values = getStreets();
        adapter = new MySimpleArrayAdapter(this.getActivity(), values);
        setListAdapter(adapter);
    }

    /**
     * fill out listView with address data and threat data
     * @return array of ListItem with address, threat status and threat_photo information
     */
    private ListItem[] getStreets() {
        // Reads rows from Main.queryResult's "results" array. On a JSONException the rows parsed
        // before the failure are kept and still returned, and a missing "results" gives an empty
        // array.
        ArrayList<ListItem> temp = new ArrayList<ListItem>();
        String address;
        String threat;
        double lat, lon, distance;
        int number, days;
        try {
            JSONArray results = Main.queryResult.getJSONArray("results");
            int rLen = results.length();
            JSONObject row;
            for (int i = 0; i < rLen; i++) {
                row = results.getJSONObject(i);
                address = row.getString("address");
                threat = row.getString("threat");
                JSONArray geo = row.getJSONArray("geo");
                lat = geo.getDouble(0);
                lon = geo.getDouble(1);
                number = row.getInt("number");
                days = row.getInt("daysPast");
                distance = row.getDouble("distance");
                ListItem item = new ListItem(address, threat, number, lat, lon, days, distance);
                temp.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Collections.sort is stable, so rows with equal number keep their order from the results
        // array.
        Collections.sort(temp, new ThreatNumberComparator());
        // Passing an array of exact size lets toArray fill it instead of allocating another.
        return temp.toArray(new ListItem[temp.size()]);
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(JSONObject s) {
        if (mListener != null) {
            mListener.onFragmentInteraction(s);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails immediately on attach if the host activity does not implement the listener,
            // rather than later at the first interaction.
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


    private class ListItem {
        String address;
        double distance;
        String threat;
        int number;
        double lat;
        double lon;
        int days;

        ListItem(String address, String threat, int number, double lat, double lon, int days, double distance) {
            this.address = address;
            this.threat = threat;
            this.number = number;
            this.lat = lat;
            this.lon = lon;
            this.days = days;
            this.distance = distance;
        }
    }

    /**
     *  orders items by days, largest first
     */
    private class ThreatDateComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem o1, ListItem o2) {
            return (o1.days >= o2.days ? -1 : (o1.days < o2.days ? 1 : 0));
        }
    }

    /**
     * orders items by number, largest first
     */
    private class ThreatNumberComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem o1, ListItem o2) {
            // Returns 0 only for equal numbers, so the ordering is consistent; for example numbers
            // 7, 3 and 7 sort as 7, 7, 3.
            return (o1.number > o2.number ? -1 : (o1.number < o2.number ? 1 : 0));
        }
    }

    private class ThreatDistanceComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem o1, ListItem o2) {
            return (o1.distance >= o2.distance ? 1 : (o1.distance < o2.distance ? -1 : 0));
        }
    }


    /* Implements an ArrayAdapter
    *  also overrides the getView method so this
    *  can be used in the ListView
    */
    private class MySimpleArrayAdapter extends ArrayAdapter<ListItem> {
        private final Context context;
        private ListItem[] values;

        public MySimpleArrayAdapter(Context context, ListItem[] values) {
            super(context, R.layout.item_streetlist, values);
            this.context = context;
            this.values = values;
        }

        public void setValues (ListItem[] values) {
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row from item_streetlist1; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.item_streetlist1, parent, false);
            TextView title = (TextView) rowView.findViewById(R.id.rowTitle);
            TextView detailsLeft = (TextView) rowView.findViewById(R.id.details1);
            TextView detailsRight = (TextView) rowView.findViewById(R.id.details);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
            // Rows alternate by position: even rows are palewhite and odd rows paleblue, and the
            // icon background starts palewhite in both.
            if (position % 2 == 0) {
                rowView.setBackgroundColor(getResources().getColor(R.color.palewhite));
                imageView.setBackgroundColor(getResources().getColor(R.color.palewhite));
            } else {
                rowView.setBackgroundColor(getResources().getColor(R.color.paleblue));
                imageView.setBackgroundColor(getResources().getColor(R.color.palewhite));
            }
            title.setText(values[position].address);
            detailsLeft.setText(getResources().getString(R.string.streets_nr) + String.valueOf(values[position].number));
            detailsRight.setText(getResources().getString(R.string.streets_before) +
                    values[position].days + getResources().getString(R.string.streets_days));

            String threat = values[position].threat;

            // A threat value other than "high", "medium" or "low" leaves the icon without an
            // image. threat must not be null here.
            if (threat.equals("high")) {
                imageView.setImageResource(R.drawable.threat_high);
            } else if (threat.equals("medium")) {
                imageView.setImageResource(R.drawable.threat_medium);
            } else if (threat.equals("low")) {
                imageView.setImageResource(R.drawable.threat_low);
            }
            // This runs after the row colours are set, so every icon background ends up
            // transparent.
            imageView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
            return rowView;
        }
    }

}
