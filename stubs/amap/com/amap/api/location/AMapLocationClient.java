// Stands in for the AMap SDK: locates through Android's LocationManager and reports to its listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class AMapLocationClient implements LocationListener {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> fail(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位超时，GPS与网络均未给出位置");
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the newest last-known fix of GPS and network at once; then (continuous mode, or
     * once mode without a fix) listens on the enabled providers. Once mode gives up with an error
     * after the option's timeout; no provider at all, or no permission, is an error at once.
     */
    public void startLocation() {
        stopLocation();
        List<String> providers = Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        try {
            Location best = null;
            boolean listening = false;
            for (String p : providers) {
                Location last = manager.getLastKnownLocation(p);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                deliver(best);
                if (option.isOnceLocation()) {
                    return;
                }
            }
            for (String p : providers) {
                if (manager.isProviderEnabled(p)) {
                    manager.requestLocationUpdates(p, option.getInterval(), 0, this, Looper.getMainLooper());
                    listening = true;
                }
            }
            if (!listening && best == null) {
                fail(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "定位失败，GPS与网络定位均不可用");
            } else if (listening && best == null && option.isOnceLocation()) {
                handler.postDelayed(timeout, option.getHttpTimeOut());
            }
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
    }

    public void stopLocation() {
        handler.removeCallbacks(timeout);
        manager.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(int code, String info) {
        stopLocation();
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    /** The city comes from Android's Geocoder; "" when it knows none. */
    private void deliver(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        try {
            // The city comes from Android's Geocoder here, while the SDK gets the address (city
            // included) from AMap's own location service.
            List<Address> found = Geocoder.isPresent() ? new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1) : null;
            if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                location.setCity(found.get(0).getLocality());
            }
        } catch (Exception ignored) {
            // no city
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onLocationChanged(Location fix) {
        if (option.isOnceLocation()) {
            stopLocation();
        }
        deliver(fix);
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
