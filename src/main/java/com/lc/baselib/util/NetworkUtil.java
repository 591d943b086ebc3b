/*
 * Classifies the current connection as wifi, mobile or none from ConnectivityManager's active
 * network info.
 */
package com.lc.baselib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public enum NetworkType {
        wifi, mobile, none
    }

    /**
     * The type of the active connected network; none when there is no connection.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.none;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.wifi;
        }
        // Every other connected type, not just cellular, is reported as mobile.
        return NetworkType.mobile;
    }
}
