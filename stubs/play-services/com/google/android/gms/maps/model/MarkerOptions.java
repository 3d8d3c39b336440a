/* Stand-in for Google Play services' MarkerOptions: the stand-in map draws the marker as a dot at its position. */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Title, icon and flat are ignored.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(int icon) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }
}
