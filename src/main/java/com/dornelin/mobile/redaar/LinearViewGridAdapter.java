/*
 * Feeds a four-cell, two-column grid of threat statistics taken from the "threat" object of a
 * query result. The constructor reads the values into fields once and turns lastDate into an age
 * in whole days. getStringIDs pairs each cell's title with a key, and getView matches that key to
 * pick which value to show and which of four indicator images to set. Even positions use the left
 * layout and odd ones the right, and getItemViewType keeps recycled views of the two layouts
 * apart.
 */
package com.dornelin.mobile.redaar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LinearViewGridAdapter extends BaseAdapter {
    private Context mContext;
    private String[][] mCells;
    private JSONObject threat;
    private ImageView colorIndicator;

    /**
     * The quoted 'Z' is matched as a literal character, not parsed as a zone.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Age of the last record in whole days; it stays 0 when the date is missing or fails to parse,
     * and getView then shows 0 days with the highest indicator.
     */
    long diff = 0;
    private String lastDate;
    private int number;
    private int avgInterval;
    private int minDistance;
    private final Calendar cal = Calendar.getInstance();
    private Date now=new Date();

    // Constructor
    public LinearViewGridAdapter(Context c, JSONObject result) {
        // the age of the last record is counted to the present
        now = cal.getTime();
        mContext = c;

        // Runs after mContext is set, since it reads string resources through it.
        getStringIDs();
        try {
            threat = result.getJSONObject("threat");
            lastDate = threat.getString("lastDate");

            Date lastRecord=null;
            try {
                lastRecord = sdf.parse(lastDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (lastRecord!=null) {
                // For example, a record 2.5 days old gives 216000000 ms, which integer division
                // below turns into 2.
                diff = now.getTime() - lastRecord.getTime();
                // Whole days; a negative age is clamped to 0.
                diff /= DateUtils.DAY_IN_MILLIS;
                if (diff<0) diff=0;
            }

            // Reading stops at the first missing key, so every later value stays 0; e.g. without
            // "number", the count, interval and distance all show 0.
            number = threat.getInt("number");
            // Interval and distance are truncated toward zero, e.g. 12.9 becomes 12.
            avgInterval = (int) threat.getDouble("avgInterval");
            minDistance = (int) threat.getDouble("minDistance");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getStringIDs()
    {

        // Each row pairs a title with the key that getView switches on; the number of rows is the
        // cell count.
        mCells = new String[4][2];
        mCells[0] = new String[]{mContext.getResources().getString(R.string.threat_dots1),"lastDate"};
        mCells[1] = new String[]{mContext.getResources().getString(R.string.threat_dots2),"number"};
        mCells[2] = new String[]{mContext.getResources().getString(R.string.threat_dots3),"avgInterval"};
        mCells[3] = new String[]{mContext.getResources().getString(R.string.threat_dots4),"minDistance"};


    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return mCells.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so left and right cell layouts are recycled separately: positions 0 and
        // 2 are left, 1 and 3 right.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position%2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout sqView;

        // getItemViewType keeps left and right layouts apart, so a recycled view has this side.
        if (position%2 == 0)
        {
            // Create LinearLayout on left side.
            sqView = (convertView == null) ? (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.mapgriditemleft, parent,
                    false) : (LinearLayout) convertView;
        }
        else
        {
            // Create LinearLayout on right side.
            sqView = (convertView == null) ? (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.mapgriditemright, parent,
                    false) : (LinearLayout) convertView;
        }

        // Set title
        final TextView title = (TextView) sqView.findViewById(R.id.Title);
        title.setText(mCells[position][0]);


        // Set content and color indicator
        if ( mCells[position][1].equals("lastDate")) {
            final TextView content = (TextView) sqView.findViewById(R.id.Content);
            content.setText(diff+" "+mContext.getResources().getString(R.string.threat_daystring));
            colorIndicator = (ImageView)sqView.findViewById(R.id.ColorIndicator);

            // Later checks override earlier ones, so the tightest matching band wins: 20 days ends
            // on medium, 5 days on high, 61 days on no history.
            if (diff>60) colorIndicator.setImageResource(R.drawable.threat_no);//no history
            if (diff<=60) colorIndicator.setImageResource(R.drawable.threat_low);
            if (diff<=30) colorIndicator.setImageResource(R.drawable.threat_medium);
            if (diff<=7) colorIndicator.setImageResource(R.drawable.threat_high);

        }

        if ( mCells[position][1].equals("number")) {
            final TextView content = (TextView) sqView.findViewById(R.id.Content);
            content.setText(number+"");
            colorIndicator = (ImageView)sqView.findViewById(R.id.ColorIndicator);

            // Rising bands, where the last match wins: 200 records ends on medium, 1000 or more on
            // high, fewer than 10 on none.
            if (number<10) colorIndicator.setImageResource(R.drawable.threat_no);
            if (number>= 10) colorIndicator.setImageResource(R.drawable.threat_low);//ok
            if (number>= 150) colorIndicator.setImageResource(R.drawable.threat_medium);//warn
            if (number>= 1000) colorIndicator.setImageResource(R.drawable.threat_high);//beware

        }

        if ( mCells[position][1].equals("avgInterval")) {
            final TextView content = (TextView) sqView.findViewById(R.id.Content);
            content.setText(avgInterval+" "+mContext.getResources().getString(R.string.threat_daystring));
            colorIndicator = (ImageView)sqView.findViewById(R.id.ColorIndicator);

            if (avgInterval>60) colorIndicator.setImageResource(R.drawable.threat_no);
            if (avgInterval<=60) colorIndicator.setImageResource(R.drawable.threat_low);
            if (avgInterval<=35) colorIndicator.setImageResource(R.drawable.threat_medium);
            if (avgInterval<=15) colorIndicator.setImageResource(R.drawable.threat_high);
            // Placed last so that an average of 0 overrides the high band that 0 <= 15 would
            // otherwise give.
            if (avgInterval==0) colorIndicator.setImageResource(R.drawable.threat_no);

        }
        if ( mCells[position][1].equals("minDistance")) {
            final TextView content = (TextView) sqView.findViewById(R.id.Content);
            content.setText(minDistance+" m");
            colorIndicator = (ImageView)sqView.findViewById(R.id.ColorIndicator);

            // Last match wins: 100 m ends on medium, 40 m on high, and more than 500 m on none.
            if (minDistance>500) colorIndicator.setImageResource(R.drawable.threat_no);
            if (minDistance<=500) colorIndicator.setImageResource(R.drawable.threat_low);
            if (minDistance<=250) colorIndicator.setImageResource(R.drawable.threat_medium);
            if (minDistance<=50) colorIndicator.setImageResource(R.drawable.threat_high);

        }

        return sqView;
    }

}
