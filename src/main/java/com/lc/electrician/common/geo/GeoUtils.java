/*
 * Converts between the map SDK's two coordinate types and gives the great-circle distance between
 * two latitude/longitude pairs in whole metres.
 */
package com.lc.electrician.common.geo;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoUtils {
    /**
     * 计算两个经纬度之间的球面距离，单位为米
     */
    public static int distance(double lat1, double lon1, double lat2, double lon2) {
        // The radius is in kilometres, so s stays in kilometres until the return multiplies it by
        // 1000.
        double earthRadius = 6378.137;
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = lon1 * Math.PI / 180.0 - lon2 * Math.PI / 180.0;

        // This is the haversine formula. For example, two equator points 1 degree of longitude
        // apart give s ≈ 0.017453, then ≈ 111.3195 km, returned as 111319.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + (Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))));
        s = s * earthRadius;
        return (int) Math.round(s * 1000);
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> points) {
        ArrayList<LatLng> result = new ArrayList<>();
        for (LatLonPoint point : points) {
            result.add(GeoUtils.toLatLng(point));
        }
        return result;
    }
}
