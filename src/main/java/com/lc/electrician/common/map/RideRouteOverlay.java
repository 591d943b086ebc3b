/*
 * Draws a ride route from a RidePath as one polyline, with start and end markers, on the given
 * map.
 */
package com.lc.electrician.common.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.lc.electrician.R;
import com.lc.electrician.common.geo.GeoUtils;

import java.util.List;

/**
 * 骑行路线的图层类。
 */

public class RideRouteOverlay extends BaseMapOverlay {
    private BitmapDescriptor routeIcon = null;
    private PolylineOptions polylineOptions;
    private RidePath ridePath;

    /**
     * Converts the start and end LatLonPoints to LatLng for the base class, which uses them for
     * the markers and the camera bounds.
     */
    public RideRouteOverlay(Context context, AMap aMap, RidePath ridePath,
                            LatLonPoint start, LatLonPoint end) {
        super(context);
        this.aMap = aMap;
        this.ridePath = ridePath;
        startPoint = GeoUtils.toLatLng(start);
        endPoint = GeoUtils.toLatLng(end);
    }

    /**
     * 添加骑行路线到地图上显示。
     */
    public void addToMap() {
        // The order is: fresh PolylineOptions, then each step's points appended in sequence so
        // they join into one continuous line, then the markers, then the single polyline. Any
        // exception is caught and printed, which leaves on the map whatever was added before it.
        initPolyline();
        try {
            List<RideStep> rideSteps = ridePath.getSteps();
            RideStep rideStep;
            for (int i = 0; i < rideSteps.size(); i++) {
                rideStep = rideSteps.get(i);
                GeoUtils.toLatLng(rideStep.getPolyline().get(0));
                addStepPolyline(rideStep);
            }
            addStartEndMarkers();
            addRoutePolyline();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void addStepPolyline(RideStep rideStep) {
        polylineOptions.addAll(GeoUtils.toLatLngList(rideStep.getPolyline()));
    }

    private void initPolyline() {
        if (routeIcon == null) {
            routeIcon = BitmapDescriptorFactory.fromResource(R.drawable.amap_ride);
        }
        // Replaced on each call so a second addToMap starts an empty line instead of appending to
        // the old points.
        polylineOptions = null;
        polylineOptions = new PolylineOptions();
        polylineOptions.color(getRouteColor()).width(getRouteWidth());
    }

    private void addRoutePolyline() {
        addPolyline(polylineOptions);
    }
}
