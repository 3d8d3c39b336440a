package com.dornelin.mobile.redaar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.RedaarServer;

/**
 * The device's part in the tests and the start example: Play services, a location fix, the
 * server stand-in, and waiting for the app's background work.
 */
class Device {

    static HttpServer server;

    static void startServer() throws Exception {
        // Started once and shared by all tests. A test that stops it must null the field so this
        // starts a new one.
        if (server == null) server = RedaarServer.start(RedaarServer.PORT, RedaarServer.DATA);
    }

    static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        // Robolectric's package manager then lists this package, which Main's Play services check
        // looks for.
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The current time, so GPS prefers this fix over any older last-known one.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Runs the pending main-looper work that delivers the fix to registered listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the paused looper clock on 50 ms so posted delays fire, and the
            // sleep lets background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
