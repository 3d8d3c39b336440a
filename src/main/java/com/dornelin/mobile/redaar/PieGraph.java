/*
 * Draws slices as wedges going clockwise from twelve o'clock, each taking value/total of the
 * circle, with a gap between them and a hole cut out of the middle. Slice values change either
 * through their own setters followed by a redraw, or through animateToGoalValues, which moves
 * every slice from its current value to its goal value frame by frame. Every change to the list or
 * the layout settings calls invalidate.
 */
package com.dornelin.mobile.redaar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Slices as arcs in proportion to their values, around an inner hole, with a gap between slices.
 */
public class PieGraph extends View {
    private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
    /**
     * 0 draws no hole; 255 makes the hole as large as the pie.
     */
    private int innerCircleRatio;
    private int padding;
    private long duration = 300;
    private Interpolator interpolator = new LinearInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeSlices() {
        slices.clear();
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    /**
     * The hole's radius, out of 255 of the pie's radius.
     */
    public void setInnerCircleRatio(int ratio) {
        innerCircleRatio = ratio;
        invalidate();
    }

    /**
     * The gap between two slices, in degrees.
     */
    public void setPadding(int degrees) {
        padding = degrees;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Moves each slice from its value to its goal value over the duration, with the interpolator.
     */
    public void animateToGoalValues() {
        // The start values are copied once, so each frame interpolates from where the slices began
        // and not from values earlier frames already changed.
        final float[] from = new float[slices.size()];
        for (int i = 0; i < from.length; i++) from[i] = slices.get(i).getValue();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Bounded by both lengths, so slices removed mid-animation are skipped and slices
                // added later are left alone.
                for (int i = 0; i < from.length && i < slices.size(); i++) {
                    PieSlice slice = slices.get(i);
                    // From 10 toward goal 30 at f = 0.5 gives 20.
                    slice.setValue(from[i] + (slice.getGoalValue() - from[i]) * f);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieSlice slice : slices) total += slice.getValue();
        // Nothing is drawn when the total is zero or less, which also keeps the division below
        // safe.
        if (total <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Two pixels inside the smaller half-dimension, so the circle fits in the view.
        float radius = Math.min(cx, cy) - 2;
        Path hole = new Path();
        hole.addCircle(cx, cy, radius * innerCircleRatio / 255f, Path.Direction.CW);
        canvas.save();
        // Everything drawn until restore skips the hole's area.
        canvas.clipOutPath(hole);
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90;
        for (PieSlice slice : slices) {
            float sweep = slice.getValue() / total * 360;
            paint.setColor(slice.getColor());
            // Each slice keeps its full sweep for positioning but is drawn padding degrees
            // narrower, half on each side; values 1 and 3 with padding 4 draw from -88° to -2° and
            // from 2° to 268°, and a slice narrower than the padding vanishes.
            canvas.drawArc(oval, start + padding / 2f, Math.max(sweep - padding, 0), true, paint);
            start += sweep;
        }
        canvas.restore();
    }
}
