/*
 * Holds app-wide settings in static fields, read from anywhere after init has filled them from the
 * device and package through DeviceUtils.
 */
package com.lc.electrician.common.config;

import android.content.Context;

import com.lc.baselib.util.DeviceUtils;

public class AppConfig {

    /**
     * Assigned only in init, so it stays null until init has run.
     */
    public static String baseUrl;

    public static int versionCode;

    public static String deviceId;

    public static String versionName;

    public static String simOperatorName;

    public static String packageName;

    /**
     * Starts as an empty string and is not set by init.
     */
    public static String token = "";

    /**
     * Should run once before any of these fields are read, since apart from token they stay at
     * their defaults until then.
     */
    public static void init(Context context) {
        baseUrl = "https://api.example/";
        versionCode = DeviceUtils.getVersionCode(context);
        deviceId = DeviceUtils.getUdid(context);
        versionName = DeviceUtils.getVersionName(context);
        simOperatorName = DeviceUtils.getSimOperatorName(context);
        packageName = DeviceUtils.getPackageName(context);
    }
}
