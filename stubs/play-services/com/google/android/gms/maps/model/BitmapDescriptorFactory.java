/* Stand-in for Google Play services' BitmapDescriptorFactory: an icon is its resource id. */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static int fromResource(int resourceId) {
        return resourceId;
    }
}
