/*
 * Wraps a single AMap location client and keeps the latest usable fix. startLocation sets up a
 * one-shot high-accuracy request with this object as listener. onLocationChanged stores fixes
 * whose coordinates are both at least 1. getLastLocation drops the stored fix once it is over two
 * minutes old. stopLocation destroys the client, so init must run again before the next start.
 */
package com.lc.electrician.common.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lc.baselib.util.Logger;

/**
 * 采用高德地图进行定位
 */
public class LocationProvider implements AMapLocationListener {

    private static LocationProvider instance = new LocationProvider();
    public static LocationProvider getInstance() {
        return instance;
    }

    private AMapLocation lastLocation;
    private long lastLocationTime;

    @Override
    public synchronized void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            amapLocation.setAccuracy(0);
            Logger.error("AMapLocationProvider","location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());
            // This is the same rule as LocationFetcher.isInvalid. A rejected fix leaves the
            // previous one and its time in place.
            if (amapLocation.getLatitude() < 1 || amapLocation.getLongitude() < 1) {
                return;
            }
            this.lastLocation = amapLocation;
            lastLocationTime = System.currentTimeMillis();
        }
    }

    private AMapLocationClient locationClient = null;
    public void init(Context context) {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            // Client and option are created together and cleared together, so startLocation's null
            // check on the client also covers clientOption.
            clientOption = new AMapLocationClientOption();
        }
    }

    private AMapLocationClientOption clientOption = null;
    public void startLocation() {
        if (locationClient != null) {
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            clientOption.setOnceLocation(true);
            locationClient.setLocationOption(clientOption);
            locationClient.setLocationListener(this);
            locationClient.startLocation();
        }
    }

    public void stopLocation() {
        if(locationClient!=null) {
            locationClient.onDestroy();
        }
        locationClient = null;
        clientOption = null;
    }

    public synchronized AMapLocation getLastLocation() {
        // A fix stored at time T is returned until T + 120000 ms, then nulled. Before any fix,
        // lastLocationTime is 0, so the result is null.
        if (System.currentTimeMillis() - lastLocationTime > 2 * 60 * 1000) {
            // 超过2分钟，认为定位服务失效
            lastLocation = null;
        }
        return lastLocation;
    }

    public AMapLocationClient getLocationClient() {
        return locationClient;
    }

}
