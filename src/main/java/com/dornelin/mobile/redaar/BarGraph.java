/*
 * Draws the list given to setBars across the view's width, one equal slot per bar, with heights
 * scaled so the largest value fills the space between the two text margins. Both setters ask for a
 * redraw, so changes show on the next frame.
 */
package com.dornelin.mobile.redaar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Bars scaled to the largest value, each in its colour with its name under it, and its value over
 * it when the bar text is shown.
 */
public class BarGraph extends View {
    private ArrayList<Bar> bars = new ArrayList<Bar>();
    private boolean showBarText = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text is 12 scaled pixels, so it follows the user's font size; its height also sizes both
        // margins in onDraw.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowBarText(boolean show) {
        showBarText = show;
        invalidate();
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = paint.getTextSize();
        float max = 0;
        for (Bar bar : bars) max = Math.max(max, bar.getValue());
        // The divisor is at least one, so an empty list draws nothing instead of dividing by zero.
        float slot = getWidth() / (float) Math.max(bars.size(), 1);
        // The name row below takes 1.5 text heights, and the value row above takes the same only
        // when bar text is shown; with height 300 and text 20, bars span 270 up to 30.
        float bottom = getHeight() - text * 1.5f;
        float top = showBarText ? text * 1.5f : 0;
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            float centre = slot * (i + 0.5f);
            // If no value is above zero, max stays 0 and every bar is flat.
            float height = max > 0 ? (bottom - top) * bar.getValue() / max : 0;
            paint.setColor(bar.getColor());
            // Each bar covers 70% of its slot, 0.35 of the slot on each side of its centre.
            canvas.drawRect(centre - slot * 0.35f, bottom - height, centre + slot * 0.35f, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(bar.getName(), centre, getHeight() - text * 0.3f, paint);
            // The value is rounded to a whole number and drawn just above the bar's top.
            if (showBarText) canvas.drawText(String.valueOf(Math.round(bar.getValue())), centre, bottom - height - text * 0.3f, paint);
        }
    }
}
