/*
 * Runs one background location lookup at a time through the shared LocationProvider and shares its
 * result. A request while idle starts a LocationTask. A request while busy joins the waiting list.
 * When the task ends on the main thread, it stops the provider, then calls the requester, then the
 * queued callbacks, then the owner callback from the constructor. The idle flag is the only guard
 * and is reset when the task ends.
 */
package com.lc.electrician.common.location;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

public class LocationFetcher {
    private Context context;
    private LocationCallback callback;
    private boolean idle = true;
    private List<LocationCallback> waiting = new ArrayList<>();

    public LocationFetcher(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Calls made while a task is running start no new task; their callback gets that task's result.
     */
    public void requestLocation(LocationCallback callback) {
        if (!idle) {
            if (callback != null) waiting.add(callback);
            return;
        }
        idle = false;
        LocationTask task = new LocationTask(callback);
        task.execute();
    }

    /**
     * Any coordinate below 1 is rejected, so a 0,0 fix fails as well as null.
     */
    public static boolean isInvalid(AMapLocation location) {
        return location == null || location.getLatitude() < 1 || location.getLongitude() < 1;
    }

    public interface LocationCallback {
        void onLocationResult(AMapLocation location);
    }

    /**
     * 执行定位
     */
    class LocationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Up to 10 polls 500 ms apart, so a task sleeps about 5 seconds at most before reporting
         * whatever it has.
         */
        private int retriesLeft = 10;
        private long intervalMs = 500;

        private LocationCallback callback;
        private AMapLocation location;

        public LocationTask(LocationCallback callback) {
            this.callback = callback;
            idle = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return pollLocation(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            deliverResult(aVoid);
        }

        @Override
        protected void onPreExecute() {
            // stopLocation drops the provider's client after each task, so every new task
            // recreates it here before polling starts.
            if (LocationProvider.getInstance().getLocationClient() == null) {
                LocationProvider.getInstance().init(context);
            }
            super.onPreExecute();
        }

        protected Void pollLocation(Void... voids) {
            try {
                LocationProvider.getInstance().startLocation();

                if (isCancelled()) {
                    idle = true;
                    return null;
                }

                // The loop ends on the first valid fix. If all retries fail, location stays null
                // or invalid, and that is what every callback receives.
                while (isInvalid(location) && retriesLeft > 0) {
                    try {
                        Thread.sleep(intervalMs);
                        retriesLeft--;
                    } catch (Exception e) {
                        idle = true;
                        return null;
                    }

                    location = LocationProvider.getInstance().getLastLocation();
                    if (!isInvalid(location)) {
                        return null;
                    }
                    if (isCancelled()) {
                        idle = true;
                        return null;
                    }
                }
            } catch (Exception e) {
                // 定位异常时直接结束
            }

            return null;
        }

        protected void deliverResult(Void aVoid) {
            // idle is reset and the provider stopped before the cancel check, so a cancelled task
            // still frees the fetcher for later requests.
            idle = true;
            if (LocationProvider.getInstance().getLocationClient() != null) {
                LocationProvider.getInstance().stopLocation();
            }

            if (isCancelled()) {
                return;
            }

            if (callback != null) {
                callback.onLocationResult(location);
                callback = null;
            }
            // The list is copied and cleared before calling out, so callbacks that change the
            // waiting list do not disturb this loop.
            List<LocationCallback> queued = new ArrayList<>(waiting);
            waiting.clear();
            for (LocationCallback c : queued) c.onLocationResult(location);

            // The owner callback runs last, so with LocationCache as owner the cache is updated
            // after the requesters have their result.
            if (LocationFetcher.this.callback != null) {
                LocationFetcher.this.callback.onLocationResult(location);
            }
            super.onPostExecute(aVoid);
        }
    }
}
