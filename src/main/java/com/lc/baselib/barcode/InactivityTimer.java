/*
 * A main-looper Handler holds one pending finishRunnable that calls finish on the activity;
 * onActivity removes it and posts it again, so every call restarts the countdown from zero.
 * onResume registers a battery receiver and restarts the countdown, onPause cancels it and
 * unregisters, and the registered flag keeps those two calls balanced. While registered, each
 * battery broadcast either restarts or cancels the countdown, depending on whether the device is
 * plugged in.
 */
package com.lc.baselib.barcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Finishes the scanner after a period without scans while the device runs on battery, to save
 * power. Plugging in stops the countdown; unplugging starts it again.
 */
final class InactivityTimer {

    private static final String TAG = InactivityTimer.class.getSimpleName();

    /**
     * Five minutes, 300000 ms, counted from the last onActivity call.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final BroadcastReceiver powerStatusReceiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable;
    private boolean registered;

    InactivityTimer(Activity activity) {
        this.activity = activity;
        powerStatusReceiver = new PowerStatusReceiver();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Finishing activity due to inactivity");
                InactivityTimer.this.activity.finish();
            }
        };
        // The countdown starts at construction, before onResume is ever called.
        onActivity();
    }

    /**
     * A scan happened: restart the countdown.
     */
    synchronized void onActivity() {
        cancel();
        handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
    }

    synchronized void onPause() {
        cancel();
        if (registered) {
            activity.unregisterReceiver(powerStatusReceiver);
            registered = false;
        } else {
            Log.w(TAG, "PowerStatusReceiver was never registered?");
        }
    }

    synchronized void onResume() {
        if (registered) {
            Log.w(TAG, "PowerStatusReceiver was already registered?");
        } else {
            // The battery broadcast is sticky, so registering delivers the current power state at
            // once, and the receiver immediately chooses between counting down and cancelling.
            activity.registerReceiver(powerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
        onActivity();
    }

    private synchronized void cancel() {
        handler.removeCallbacks(finishRunnable);
    }

    void shutdown() {
        cancel();
    }

    private final class PowerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 0 means the device runs on battery.
                boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                if (onBatteryNow) {
                    InactivityTimer.this.onActivity();
                } else {
                    InactivityTimer.this.cancel();
                }
            }
        }
    }
}
