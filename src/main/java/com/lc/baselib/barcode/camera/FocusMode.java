/*
 * Maps the stored front-light preference string to one of three torch modes by exact enum name.
 */
package com.lc.baselib.barcode.camera;

import android.content.SharedPreferences;

/**
 * Torch (front light) mode of the scanner: always on, driven by the ambient light sensor, or off.
 */
public enum FocusMode {
    ON,
    AUTO,
    OFF;

    public static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";

    /**
     * Null, or anything not matching a constant name exactly (including lower-case spellings),
     * falls back to OFF.
     */
    private static FocusMode parse(String modeString) {
        if (modeString != null) {
            for (FocusMode mode : values()) {
                if (mode.name().equals(modeString)) {
                    return mode;
                }
            }
        }
        return OFF;
    }

    public static FocusMode fromPreferences(SharedPreferences sharedPrefs) {
        return parse(sharedPrefs.getString(KEY_FRONT_LIGHT_MODE, OFF.name()));
    }
}
