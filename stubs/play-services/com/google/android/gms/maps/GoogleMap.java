/*
 * Stand-in for Google Play services' GoogleMap: keeps the marker, circles, camera and click
 * listener, and draws them on a plain background where they lie relative to the camera
 * (Web Mercator, 256 * 2^zoom pixels around the world).
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View view;
    private final List<Circle> circles = new ArrayList<Circle>();
    private MarkerOptions marker;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private OnMapClickListener clickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /**
     * Keeps one marker, which each call replaces, and returns nothing; the library adds a marker
     * per call and returns it.
     */
    public void addMarker(MarkerOptions options) {
        marker = options;
        view.invalidate();
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public void clear() {
        circles.clear();
        marker = null;
        view.invalidate();
    }

    /**
     * Takes a CameraPosition where the library takes a CameraUpdate.
     */
    public void moveCamera(CameraPosition position) {
        camera = position;
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /**
     * Calls back at once, before returning; the library delivers the snapshot asynchronously.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private double worldX(double lon) {
        return (lon + 180) / 360 * worldSize();
    }

    private double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float screenX(LatLng p) {
        return (float) (worldX(p.longitude) - worldX(camera.target.longitude)) + view.getWidth() / 2f;
    }

    private float screenY(LatLng p) {
        return (float) (worldY(p.latitude) - worldY(camera.target.latitude)) + view.getHeight() / 2f;
    }

    /** Hands the click listener the point under the screen position x, y. */
    void tap(float x, float y) {
        if (clickListener == null) return;
        double wx = x - view.getWidth() / 2f + worldX(camera.target.longitude);
        double wy = y - view.getHeight() / 2f + worldY(camera.target.latitude);
        double lon = wx / worldSize() * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        clickListener.onMapClick(new LatLng(lat, lon));
    }

    void draw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom);
        for (Circle circle : circles) {
            CircleOptions o = circle.options;
            // A circle smaller than a dot is drawn as a dot, so every result shows.
            float r = Math.max(8f, (float) (o.radius / metresPerPixel));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.fillColor);
            canvas.drawCircle(screenX(o.center), screenY(o.center), r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(o.strokeWidth);
            paint.setColor(o.strokeColor);
            canvas.drawCircle(screenX(o.center), screenY(o.center), r, paint);
        }
        if (marker != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1565C0);
            canvas.drawCircle(screenX(marker.position), screenY(marker.position), 10, paint);
        }
    }
}
