/*
 * Forwards every broadcast it receives to PushManager. PushManager then calls the two abstract
 * hooks on the receiver that init stored, not necessarily on this instance. Subclasses implement
 * onNotifyArrived and onNotifyOpened.
 */
package com.lc.pushlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Push messages reach the app as a broadcast to this receiver (declared in the manifest through
 * the app's subclass): PushManager.ACTION_MESSAGE for a message that arrives, ACTION_OPENED when
 * its notification is tapped. Extras: title, content, extras (a JSON string).
 */
public abstract class BasePushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // While push is off, dispatch drops the intent, so neither hook runs.
        PushManager.getInstance().dispatch(context, intent);
    }

    public abstract void onNotifyArrived(Context context, String title, String content, String extras);

    public abstract void onNotifyOpened(Context context, String title, String content, String extras);
}
