/* Stand-in for Google Play services' CameraUpdateFactory: the camera update is the position itself. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdateFactory {
    public static CameraPosition newCameraPosition(CameraPosition position) {
        return position;
    }
}
