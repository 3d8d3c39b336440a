/* Stand-in for Google Play services' ConnectionResult: the two codes that Redaar's check can get. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
