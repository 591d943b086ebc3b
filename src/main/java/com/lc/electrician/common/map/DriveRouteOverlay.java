/*
 * Draws a driving route on the map as one polyline with start and end markers. The constructor
 * converts the endpoints to map coordinates and keeps the path. addToMap then joins the start
 * point, every step's polyline and the end point into a single line, coloured by getRouteColor,
 * and hands it to the base class. setColorfulLine must be called before addToMap to affect the
 * colour.
 */
package com.lc.electrician.common.map;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.lc.electrician.common.geo.GeoUtils;

import java.util.List;

/**
 * 驾车路线的图层类。
 */
public class DriveRouteOverlay extends BaseMapOverlay {
    private DrivePath drivePath;
    /**
     * Defaults to true, so a route is green unless setColorfulLine(false) is called.
     */
    private boolean colorfulLine = true;

    /**
     * Points are converted once so the base class can place markers and build bounds. Both callers
     * pass null for throughPoints, which is not drawn.
     */
    public DriveRouteOverlay(Context context, AMap aMap, DrivePath drivePath,
                             LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
        super(context);
        this.aMap = aMap;
        this.drivePath = drivePath;
        startPoint = GeoUtils.toLatLng(start);
        endPoint = GeoUtils.toLatLng(end);
    }

    /**
     * true draws the route in green, false in the base route colour.
     */
    public void setColorfulLine(boolean colorfulLine) {
        this.colorfulLine = colorfulLine;
    }

    @Override
    protected int getRouteColor() {
        return colorfulLine ? Color.parseColor("#2fb36b") : super.getRouteColor();
    }

    /**
     * 添加驾车路线到地图上显示。
     */
    public void addToMap() {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(getRouteColor()).width(getRouteWidth());
        // Any exception while building or adding the line, for example from a null path, is only
        // printed; addToMap itself never throws.
        try {
            // All steps go into one polyline in step order, from the start point to the end point.
            polylineOptions.add(startPoint);
            List<DriveStep> steps = drivePath.getSteps();
            for (int i = 0; i < steps.size(); i++) {
                polylineOptions.addAll(GeoUtils.toLatLngList(steps.get(i).getPolyline()));
            }
            polylineOptions.add(endPoint);
            // Markers are placed from the startPoint and endPoint converted in the constructor.
            addStartEndMarkers();
            addPolyline(polylineOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
