// Stands in for the AMap SDK: the map model; keeps the markers, polylines and camera it is given and draws them.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw;
    // Reused by every draw: the path is reset for each line, and the paint's style and colour are set before each use.
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    // Starts over Beijing at city zoom, like a fresh map.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);

    AMap(View view) {
        this.view = view;
        this.redraw = view::postInvalidate;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, redraw);
        polylines.add(polyline);
        redraw.run();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        redraw.run();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            camera = new CameraPosition(update.target, clamp(update.zoom));
        } else {
            camera = fit(update.bounds, update.padding);
        }
        redraw.run();
    }

    /** Moves at once; the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public List<Marker> getMapScreenMarkers() {
        // This returns every marker, hidden or off-screen ones included, while the SDK returns
        // only the markers inside the current screen.
        return new ArrayList<>(markers);
    }

    /** Stand-in only (the SDK has no such getter): the polylines on the map, for a test to read. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // Web Mercator: world width 256 px at zoom 0, doubling with each zoom level.
    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * 256;
    }

    private static double worldY(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256;
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Centre of the box, at the largest zoom that shows it inside the padded view (current zoom while the view has no size). */
    private CameraPosition fit(LatLngBounds b, int padding) {
        LatLng center = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2);
        int w = view.getWidth() - 2 * padding, h = view.getHeight() - 2 * padding;
        if (w <= 0 || h <= 0) {
            return new CameraPosition(center, camera.zoom);
        }
        double dx = Math.max(worldX(b.northeast) - worldX(b.southwest), 1e-9);
        double dy = Math.max(worldY(b.southwest) - worldY(b.northeast), 1e-9);
        double zoom = Math.log(Math.min(w / dx, h / dy)) / Math.log(2);
        return new CameraPosition(center, clamp((float) zoom));
    }

    /** Draws the polylines, then the visible markers (as pins), around the camera target. */
    void draw(Canvas canvas, int width, int height) {
        double scale = Math.pow(2, camera.zoom);
        double cx = worldX(camera.target) * scale - width / 2.0, cy = worldY(camera.target) * scale - height / 2.0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : polylines) {
            path.reset();
            for (LatLng p : line.getPoints()) {
                float x = (float) (worldX(p) * scale - cx), y = (float) (worldY(p) * scale - cy);
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffe53935);
        for (Marker marker : markers) {
            if (marker.isVisible() && marker.getPosition() != null) {
                LatLng p = marker.getPosition();
                canvas.drawCircle((float) (worldX(p) * scale - cx), (float) (worldY(p) * scale - cy), 12, paint);
            }
        }
    }
}
