/*
 * Reports the device location every two minutes for a set of order ids while at least one id is
 * pending. addPendingOrder starts a handler loop on the main looper, and removePendingOrder stops
 * it when the last id leaves. stopTimer stops the loop and drops every id. On each tick,
 * reportLocations copies the ids, asks LocationCache for one fix and posts it once per id.
 */
package com.lc.electrician.common.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.App;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.location.LocationFetcher;

import java.util.ArrayList;

public class LocationReporter {
    /**
     * getInstance creates the instance lazily without locking; the Handler is tied to the main
     * looper, so the instance is usable from whichever thread creates it.
     */
    public static LocationReporter instance;

    /**
     * Kept equal to the size of pendingOrderIds by the add and remove methods; reportLocations and
     * stopTimer use it to tell whether any order is pending.
     */
    private volatile int pendingCount = 0;
    public ArrayList<String> pendingOrderIds;

    public static LocationReporter getInstance() {
        if (instance == null) {
            instance = new LocationReporter();
        }
        return instance;
    }

    private boolean timerRunning;
    private Handler handler;

    public LocationReporter() {
        timerRunning = false;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Reports, then schedules the next tick 2 * 60 * 1000 = 120000 ms later. The loop
                // goes on until removeMessages(0) drops the queued message.
                if (msg.what == 0) {
                    reportLocations();
                    handler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
                }
            }
        };
    }

    public synchronized void addPendingOrder(String orderId) {
        if (pendingOrderIds == null) {
            pendingOrderIds = new ArrayList<>();
        }

        // A duplicate id is ignored and the count does not rise, so a single removePendingOrder is
        // enough to drop it.
        if (pendingOrderIds.indexOf(orderId) >= 0) {
            return;
        }

        pendingOrderIds.add(orderId);
        pendingCount++;
        
        // Only the first pending id starts the loop, with an immediate message so the first report
        // does not wait two minutes; later adds join the running loop.
        if (!timerRunning) {
            timerRunning = true;
            handler.sendEmptyMessage(0);
        }
    }

    public synchronized void removePendingOrder(String orderId) {
        if (pendingOrderIds == null) {
            return;
        }

        // An unknown id returns here, which keeps pendingCount from going below the real list
        // size.
        if (!pendingOrderIds.remove(orderId)) {
            return;
        }

        pendingCount--;
        if (pendingCount == 0) {
            timerRunning = false;
            handler.removeMessages(0);
        }
    }

    private void reportLocations() {
        if (pendingCount == 0) {
            return;
        }

        // A snapshot is taken because the location arrives later, and ids may be added or removed
        // in the meantime.
        final ArrayList<String> ids = (ArrayList<String>) pendingOrderIds.clone();
        final int count = ListUtils.size(ids);
        LocationCache.getInstance().requestLocation(new LocationFetcher.LocationCallback() {
            @Override
            public void onLocationResult(AMapLocation location) {
                // With an invalid fix nothing is posted this round; the next tick two minutes
                // later tries again.
                if (LocationFetcher.isInvalid(location)) {
                    return;
                }

                for (int i = 0; i < count; i++) {
                    postOrderLocation(ids.get(i), location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    private void postOrderLocation(String orderId, double lat, double lng) {
        OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
        req.addParam("latitude", lat + "");
        req.addParam("longitude", lng + "");
        req.addParam("order_id", orderId);
        req.targetUrl = ApiUrls.UPLOAD_LNGLAT_URL;
        req.showFailMsg = false;
        // The null callback makes this fire-and-forget, and showFailMsg false keeps failures
        // silent.
        HttpHelper.getInstance().postAsync(App.getInstance(), req, null);
    }

    /**
     * Stops the timer and drops the pending ids, so an order added after the next login reports
     * again.
     */
    public void stopTimer() {
        // Does nothing when no id is pending, so calling it twice is harmless.
        if (pendingCount > 0) {
            timerRunning = false;
            handler.removeMessages(0);
            pendingOrderIds.clear();
            pendingCount = 0;
        }
    }
}
