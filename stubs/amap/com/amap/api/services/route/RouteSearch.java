// Stands in for the AMap SDK: the route server; answers with straight legs between the query's points.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
    /** Success code of every search callback. */
    private static final int CODE_SUCCESS = 1000;
    /** AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER: a query without start or end. */
    private static final int CODE_INVALID_PARAMETER = 1901;
    /** Plausible mean city driving speed, metres per second (36 km/h). */
    private static final float DRIVE_SPEED = 10f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: one straight step per leg (start, passed-by points, end). */
    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            FromAndTo fromAndTo = query == null ? null : query.getFromAndTo();
            if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
                listener.onDriveRouteSearched(null, CODE_INVALID_PARAMETER);
                return;
            }
            List<LatLonPoint> points = new ArrayList<>();
            points.add(fromAndTo.getFrom());
            if (query.getPassedByPoints() != null) {
                points.addAll(query.getPassedByPoints());
            }
            points.add(fromAndTo.getTo());
            DrivePath path = new DrivePath();
            float total = 0;
            for (int i = 0; i + 1 < points.size(); i++) {
                LatLonPoint a = points.get(i), b = points.get(i + 1);
                DriveStep step = new DriveStep();
                step.setPolyline(new ArrayList<>(Arrays.asList(a, b)));
                step.setDistance(AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                        new LatLng(b.getLatitude(), b.getLongitude())));
                step.setDuration(step.getDistance() / DRIVE_SPEED);
                path.getSteps().add(step);
                total += step.getDistance();
            }
            path.setDistance(total);
            path.setDuration(Math.round(total / DRIVE_SPEED));
            DriveRouteResult result = new DriveRouteResult();
            result.setStartPos(fromAndTo.getFrom());
            result.setTargetPos(fromAndTo.getTo());
            result.setDriveQuery(query);
            result.getPaths().add(path);
            listener.onDriveRouteSearched(result, CODE_SUCCESS);
        });
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidPolygons;
        private final String avoidRoad;

        /** mode: driving strategy (2 = shortest distance); the stand-in draws the same line for every mode. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }

        public List<List<LatLonPoint>> getAvoidpolygons() {
            return avoidPolygons;
        }

        public String getAvoidRoad() {
            return avoidRoad;
        }
    }
}
