/* Stand-in for Google Play services' CircleOptions: what the stand-in map draws for a circle. */
package com.google.android.gms.maps.model;

public class CircleOptions {
    public LatLng center;
    public int fillColor;
    /**
     * An unset stroke stays invisible here, while the real default stroke is black, width 10.
     */
    public int strokeColor;
    public float strokeWidth;
    public double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    /** In metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }
}
