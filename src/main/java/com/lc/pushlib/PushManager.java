/*
 * Holds the current push receiver and routes incoming broadcast intents to it. For a message,
 * dispatch reads the title, content and extras, calls onNotifyArrived and posts a notification.
 * For a tap, it calls onNotifyOpened. The notification's tap intent returns to the receiver class
 * as an opened broadcast, closing the loop. The registration id is a random value stored in
 * private prefs on the first init with a receiver and reused after that.
 */
package com.lc.pushlib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.UUID;

/**
 * The app's push entry. init keeps the receiver that gets the messages and makes the device's
 * registration id once (kept in prefs). While no receiver is kept, push is off: messages are
 * dropped. Messages come in as broadcasts to the manifest's BasePushReceiver subclass.
 */
public class PushManager {
    public static final String ACTION_MESSAGE = "com.lc.pushlib.action.MESSAGE";
    public static final String ACTION_OPENED = "com.lc.pushlib.action.OPENED";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";

    private static final String PREFS = "push_lib";
    private static final String KEY_REGISTRATION_ID = "rid";
    private static final String CHANNEL_ID = "app_normal";

    /**
     * A single process-wide instance; receiver and notifyId live here, so every caller shares
     * them.
     */
    private static PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    private PushManager() {
    }

    private BasePushReceiver receiver;
    private int notifyId = 0;

    public void init(Context context, String appKey, BasePushReceiver receiver, boolean isDev) {
        // Forwards to the three-argument init.
        init(context, receiver, isDev);
    }

    /**
     * With a null receiver push is turned off, as at logout.
     */
    public void init(Context context, BasePushReceiver receiver, boolean isDev) {
        this.receiver = receiver;
        if (receiver != null && TextUtils.isEmpty(getRegistrationId(context))) {
            // A UUID without its dashes is 32 hexadecimal characters. It is written only when no
            // id is stored, so later inits, including after a null init, keep the same id.
            getPrefs(context).edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /**
     * "" until init has made the id.
     */
    public String getRegistrationId(Context context) {
        return getPrefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void dispatch(Context context, Intent intent) {
        // Read once into a local, so the null check and both calls use the same receiver even if
        // init replaces the field meanwhile.
        BasePushReceiver target = receiver;
        if (target == null || intent == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String extras = intent.getStringExtra(EXTRA_EXTRAS);
        // Any other action is ignored.
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            target.onNotifyArrived(context, title, content, extras);
            showNotification(context, target, title, content, extras);
        } else if (ACTION_OPENED.equals(intent.getAction())) {
            target.onNotifyOpened(context, title, content, extras);
        }
    }

    /**
     * The tap sends ACTION_OPENED with the same message to the receiver's class.
     */
    private void showNotification(Context context, BasePushReceiver target, String title, String content, String extras) {
        // Each notification gets a new id starting at 1, so new messages add notifications instead
        // of replacing earlier ones. The count restarts with the process.
        int id = ++notifyId;
        Intent opened = new Intent(context, target.getClass());
        opened.setAction(ACTION_OPENED);
        opened.putExtra(EXTRA_TITLE, title);
        opened.putExtra(EXTRA_CONTENT, content);
        opened.putExtra(EXTRA_EXTRAS, extras);
        // The id is also the request code. Intents that differ only in extras match each other, so
        // a shared code would make them one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite
        // the earlier notification's extras.
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT);

        // The small icon is the app's own icon, and auto-cancel removes the notification once it
        // is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(tap)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the system service is unavailable, nothing is shown, but onNotifyArrived has already
        // run.
        if (manager != null) {
            manager.notify(id, builder.build());
        }
    }
}
