/*
 * Registers the app's two notification channels on Android 8.0 and later; on older versions there
 * are no channels and the method does nothing.
 */
package com.lc.electrician.common.report;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;

public class NotificationChannelHelper {
    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ArrayList<NotificationChannel> channelList = new ArrayList<>();
            // Normal alerts use high importance, a red light and a vibration pattern of a 0 ms
            // wait followed by a 200 ms buzz.
            NotificationChannel channel = new NotificationChannel("app_normal", "通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("普通通知");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0, 200});
            channelList.add(channel);

            // The media channel has the same display name, but its vibration is off.
            channel = new NotificationChannel("app_media", "通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("媒体播放");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channelList.add(channel);
            if (notificationManager != null) {
                // Creating a channel whose id already exists does not reset its importance, so
                // this call can run on every start.
                notificationManager.createNotificationChannels(channelList);
            }
        }
    }
}
