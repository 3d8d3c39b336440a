/*
 * Picks the newest last-known fix among enabled providers when built, then subscribes to each one
 * for updates every Constants.TIME milliseconds with no minimum distance. Each later update
 * replaces the current fix, whichever provider sends it. closeGPS ends all the subscriptions; Main
 * calls it when Back is about to close the app.
 */
package com.dornelin.mobile.redaar;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device's position through every enabled location provider.
 */
public class GPS implements LocationListener {

    private final LocationManager locationManager;
    private Location current;

    public GPS(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by timestamp and skips providers with none, so current stays
            // null when no provider has a fix.
            if (last != null && (current == null || last.getTime() > current.getTime())) current = last;
            locationManager.requestLocationUpdates(provider, Constants.TIME, 0, this);
        }
    }

    /**
     * The newest fix, or null when there is none.
     */
    public Location getCurrent() {
        return current;
    }

    public void closeGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any update wins, even one older or less precise than the fix it replaces.
        current = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
