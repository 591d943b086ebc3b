// Stands in for the AMap SDK: the navigation engine; straight-line ride routes, arrival by the device's GPS fixes.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMapNavi implements LocationListener {
    /** The startNavi type the stand-in runs (NaviType.GPS). */
    private static final int GPS = 1;
    /** A GPS fix this close to the end counts as arrival, metres. */
    private static final float ARRIVE_RADIUS = 30;
    private static AMapNavi instance;

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath naviPath;

    private AMapNavi(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    /** The engine is ready at once: each new listener gets onInitNaviSuccess on the main thread. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            handler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            });
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** km/h for emulator navigation, which the stand-in does not run: ignored. */
    public void setEmulatorNaviSpeed(int speed) {
    }

    /** A straight ride route from -> to; the result reaches the listeners on the main thread. */
    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            final AMapCalcRouteResult failure = new AMapCalcRouteResult();
            handler.post(() -> {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onCalculateRouteFailure(failure);
                }
            });
            return false;
        }
        // The route is only the two points, from and to, while the SDK asks its routing service
        // for a cycling route along roads.
        naviPath = new AMapNaviPath(new ArrayList<>(Arrays.asList(from, to)));
        final AMapCalcRouteResult success = new AMapCalcRouteResult();
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onCalculateRouteSuccess(success);
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /**
     * Starts on the calculated route: GPS (1) follows the device's fixes until one lies within
     * ARRIVE_RADIUS of the end. Any other type is refused.
     */
    public boolean startNavi(final int type) {
        // Only type 1 runs here, while the SDK also runs its emulator type, which drives along the
        // route at the emulator speed.
        if (naviPath == null || type != GPS) {
            return false;
        }
        stopNavi();
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onStartNavi(type);
            }
        });
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    public void stopNavi() {
        manager.removeUpdates(this);
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        naviPath = null;
        synchronized (AMapNavi.class) {
            instance = null;
        }
    }

    private void arrive() {
        stopNavi();
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            l.onArriveDestination();
        }
    }

    private static float distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
    }

    @Override
    public void onLocationChanged(Location fix) {
        if (naviPath != null && distance(new NaviLatLng(fix.getLatitude(), fix.getLongitude()), naviPath.getEndPoint()) <= ARRIVE_RADIUS) {
            arrive();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
