package com.dornelin.mobile.redaar;

import android.location.Location;

/**
 * Fixed values shared by the fragments.
 */
public class Constants {

    /**
     * Keys of Main.mTrackers; each name maps to at most one tracker.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    /**
     * The box around Slovenia: {min latitude, min longitude, max latitude, max longitude}.
     */
    public static final double[] SLOVENIA = {45.42, 13.37, 46.88, 16.61};

    /**
     * The fallback query point; GridFragment sets its coordinates before each use.
     */
    public static final Location ljubljana = new Location("");

    /**
     * When on, each query URL ends with the device's serial number and "/loc".
     */
    public static final boolean loggingEnabled = false;

    /**
     * Milliseconds between two queries while the map's update toggle is on.
     */
    public static final int TIME = 30000;

    /**
     * The vehicle of the queries sent from the map.
     */
    public static final String vehicleType = "car";
}
