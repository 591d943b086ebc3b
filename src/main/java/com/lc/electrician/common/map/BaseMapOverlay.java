/*
 * Keeps the map objects an overlay draws so they can be removed together. Subclasses set aMap,
 * startPoint and endPoint, then add markers through addStartEndMarkers and addMarker and lines
 * through addPolyline, which record them in fields and lists. clear removes all of them and
 * recycles the held bitmaps. zoomToFit moves the camera to the bounds from buildBounds, and
 * subclasses can override the icon, color and width getters.
 */
package com.lc.electrician.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lc.electrician.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物的基类，管理起终点标记、其他标记和路线。
 */
public class BaseMapOverlay {
    /**
     * Not set here; a subclass must assign it before anything is added or the camera is moved.
     */
    protected AMap aMap;

    protected Marker startMarker;
    protected Marker endMarker;
    protected List<Marker> markers = new ArrayList<>();
    protected List<Polyline> polylines = new ArrayList<>();
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected boolean visible = true;

    private Bitmap startBitmap, endBitmap, thirdBitmap, fourthBitmap, fifthBitmap;
    private Context context;

    public BaseMapOverlay(Context context) {
        this.context = context;
    }

    /**
     * 删除自已添加的覆盖物。
     */
    public void clear() {
        if (startMarker != null) {
            startMarker.remove();
        }

        if (endMarker != null) {
            endMarker.remove();
        }

        for (Marker marker : markers) {
            marker.remove();
        }

        for (Polyline line : polylines) {
            line.remove();
        }

        recycleBitmaps();
    }

    private void recycleBitmaps() {
        if (startBitmap != null) {
            startBitmap.recycle();
            startBitmap = null;
        }

        if (endBitmap != null) {
            endBitmap.recycle();
            endBitmap = null;
        }

        if (thirdBitmap != null) {
            thirdBitmap.recycle();
            thirdBitmap = null;
        }
        if (fourthBitmap != null) {
            fourthBitmap.recycle();
            fourthBitmap = null;
        }
        if (fifthBitmap != null) {
            fifthBitmap.recycle();
            fifthBitmap = null;
        }
    }

    protected BitmapDescriptor getStartIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start);
    }

    protected BitmapDescriptor getEndIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_end);
    }

    /**
     * Subclasses use color #537edc and width 18 when building the route's PolylineOptions.
     */
    protected int getRouteColor() {
        return Color.parseColor("#537edc");
    }

    protected float getRouteWidth() {
        return 18f;
    }

    /**
     * Requires aMap, startPoint and endPoint to be set. Each call assigns new markers to
     * startMarker and endMarker, so run clear before adding again or the earlier pair can no
     * longer be removed through these fields.
     */
    protected void addStartEndMarkers() {
        startMarker = aMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .icon(getStartIcon())
                .title("\u8D77\u70B9"));
        endMarker = aMap.addMarker(new MarkerOptions()
                .position(endPoint)
                .icon(getEndIcon())
                .title("\u7EC8\u70B9"));
    }

    /**
     * 移动镜头到当前的视角。
     */
    public void zoomToFit() {
        // Returns without acting when there is no start point or map. Any failure while building
        // the bounds or moving the camera is caught and printed, and the camera keeps 100 of
        // padding around the bounds.
        if (startPoint == null) {
            return;
        }
        if (aMap == null) {
            return;
        }

        try {
            LatLngBounds bounds = buildBounds();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers only the start and end points; a subclass can override this to include route points
     * as well.
     */
    protected LatLngBounds buildBounds() {
        return LatLngBounds.builder()
                .include(new LatLng(startPoint.latitude, startPoint.longitude))
                .include(new LatLng(endPoint.latitude, endPoint.longitude))
                .build();
    }

    /**
     * Applies only to the markers list, not to startMarker or endMarker; exceptions are caught and
     * printed.
     */
    public void setMarkersVisible(boolean visible) {
        try {
            this.visible = visible;
            if (markers != null && markers.size() > 0) {
                for (int j = 0; j < markers.size(); j++) {
                    markers.get(j).setVisible(visible);
                }
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    /**
     * 通过marker的options在地图上去生成一个marker, 并且放到marker的list里边.
     */
    protected void addMarker(MarkerOptions options) {
        // Ignores null options and a null marker from the map, so the list holds only markers that
        // were actually added; addPolyline follows the same pattern for lines.
        if (options == null) {
            return;
        }
        Marker marker = aMap.addMarker(options);
        if (marker != null) {
            markers.add(marker);
        }

    }

    protected void addPolyline(PolylineOptions options) {
        if (options == null) {
            return;
        }
        Polyline polyline = aMap.addPolyline(options);
        if (polyline != null) {
            polylines.add(polyline);
        }

    }
}
