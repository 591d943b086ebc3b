/*
 * Wraps the orhanobut Logger. The static block registers one AndroidLogAdapter with a pretty
 * format that hides thread info and method lines, uses TAG as the default tag, and prints through
 * LogPrinter to android Log. Each level comes as a pair of methods, one that takes a show flag and
 * one that passes true. Both write only while enabled is true, and enabled starts true.
 */
package com.lc.baselib.util;

import android.util.Log;

public class Logger {

    /**
     * Copied into the adapter when the class loads, so changing it later alters only the tag that
     * verbose passes on each call.
     */
    public static String TAG = "App";


    /**
     * 是否在终端打印log
     */
    public static boolean enabled;

    static {
        com.orhanobut.logger.FormatStrategy settings = com.orhanobut.logger.PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .logStrategy(new LogPrinter())
                .tag(TAG)
                .build();
        com.orhanobut.logger.Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(settings));
        enabled = true;
    }

    /**
     * 控制台输出
     */
    public static void debug(boolean show, String tag, String log) {
        if (show && enabled) {
            // t(tag) applies the tag to this one call only.
            com.orhanobut.logger.Logger.t(tag).d(log);
        }
    }

    public static void debug(String tag, String log) {
        if (enabled) {
            debug(true, tag, log);
        }
    }

    public static void info(boolean show, String tag, String log) {
        if (show && enabled) {
            com.orhanobut.logger.Logger.t(tag).i(log);
        }
    }

    public static void info(String tag, String log) {
        if (enabled) {
            info(true, tag, log);
        }
    }

    public static void warn(boolean show, String tag, String log) {
        if (show && enabled) {
            com.orhanobut.logger.Logger.t(tag).w(log);
        }
    }

    public static void warn(String tag, String log) {
        if (enabled) {
            warn(true, tag, log);
        }
    }

    public static void error(boolean show, String tag, String log) {
        if (show && enabled) {
            com.orhanobut.logger.Logger.t(tag).e(log);
        }
    }

    public static void error(String tag, String log) {
        if (enabled) {
            error(true, tag, log);
        }
    }

    public static void verboseWithFormat(boolean show, String tag, String log) {
        if (show && enabled) {
            com.orhanobut.logger.Logger.t(tag).v(log);
        }
    }

    public static void verboseWithFormat(String tag, String log) {
        if (enabled) {
            verboseWithFormat(true, tag, log);
        }
    }

    public static void verbose(String log) {
        if (enabled) {
            verboseWithFormat(true, TAG, log);
        }
    }

    static class LogPrinter implements com.orhanobut.logger.LogStrategy {

        @Override
        public void log(int priority, String tag, String dlog) {
            // Writes the formatted text at the priority the library passes in.
            Log.println(priority, tag, dlog);
        }
    }
}
