// Stands in for the AMap SDK: the route server; answers with one straight step from the query's start to its end.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteSearch {
    /** Success code of every search callback. */
    private static final int CODE_SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is not kept or used here; the SDK's search uses it to reach its route service.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: one path with one straight step from start to end. */
    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        // Unlike the AMap SDK, which asks its route service over the network, this builds the
        // answer in place. It always reports code 1000, so the listener's failure branch never
        // runs. A listener set or cleared before the posted task runs is the one that gets, or
        // misses, the answer.
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            FromAndTo fromAndTo = query.getFromAndTo();
            DriveStep step = new DriveStep();
            step.getPolyline().add(fromAndTo.getFrom());
            step.getPolyline().add(fromAndTo.getTo());
            DrivePath path = new DrivePath();
            path.getSteps().add(step);
            DriveRouteResult result = new DriveRouteResult();
            result.setStartPos(fromAndTo.getFrom());
            result.setTargetPos(fromAndTo.getTo());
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

        /**
         * The stand-in draws the same straight line whatever the driving mode (2 = shortest
         * distance), passed-by points, avoided polygons or avoided road; the app passes
         * (2, null, null, "").
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }
}
