/*
 * Serves the last fix from memory for 30 seconds and otherwise asks a LocationFetcher. That
 * fetcher has this cache as its owner callback, so each lookup it finishes refreshes the stored
 * fix and timestamp. A lookup it reports is stored even when invalid.
 */
package com.lc.electrician.common.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;

/**
 * 获取当前位置
 */
public class LocationCache implements LocationFetcher.LocationCallback {
    private static LocationCache instance = new LocationCache();

    public static LocationCache getInstance() {
        return instance;
    }

    private LocationFetcher fetcher;
    private AMapLocation location;
    private long timestamp;

    /**
     * Must run before requestLocation, which hands stale requests to this fetcher.
     */
    public void init(Context context) {
        if (fetcher == null) {
            fetcher = new LocationFetcher(context, this);
        }
    }

    public void requestLocation(LocationFetcher.LocationCallback callback) {
        long now = System.currentTimeMillis();
        // With timestamp still 0 before any result, the age test fails and the request goes to the
        // fetcher.
        if ((now - timestamp < 30 * 1000) && !LocationFetcher.isInvalid(location)) {
            if (callback != null) {
                callback.onLocationResult(location);
            }
            return;
        }

        fetcher.requestLocation(callback);
    }

    @Override
    public void onLocationResult(AMapLocation location) {
        timestamp = System.currentTimeMillis();
        this.location = location;
    }
}
