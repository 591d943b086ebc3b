/*
 * Debounces clicks app-wide with one static timestamp; a fast click doesn't move the timestamp.
 */
package com.lc.baselib.util;

public class ClickUtils {

    private static long lastClickTime;

    /**
     * 采用默认时间间隔：1000ms
     */
    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    /**
     * @param expectedTimeInterval 期望的点击间隔，单位：毫秒
     */
    public static boolean isFastClick(int expectedTimeInterval) {
        boolean isFastClick;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // With 1000 ms, clicks at T, T+400 and T+1200 give false, true, false; a zero or negative
        // gap counts as slow.
        if (0 < timeD && timeD < expectedTimeInterval) {
            isFastClick = true;
        } else {
            lastClickTime = time;
            isFastClick = false;
        }
        return isFastClick;
    }
}
