/*
 * Runs as a foreground service with an ongoing notification, so the process keeps foreground
 * priority. start sends a plain start intent. onCreate builds the notification and promotes the
 * service, and onStartCommand asks to be restarted if killed. Binding is not supported.
 */
package com.lc.electrician.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lc.electrician.R;

/**
 * 持有服务: a foreground service that keeps the app's process alive, so push and location
 * reporting go on while the app is in the background. Started once notifications are on.
 */
public class HolderService extends Service {
    private static final int NOTIFICATION_ID = 1001;

    public static void start(Context context) {
        context.startService(new Intent(context, HolderService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = new NotificationCompat.Builder(this, "app_normal")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.holder_service_running))
                .setOngoing(true)
                .build();
        // Called in onCreate, so repeated start calls reuse the one notification under
        // NOTIFICATION_ID.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it kills the process. The
        // redelivered intent may be null, and this method ignores it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind.
        return null;
    }
}
