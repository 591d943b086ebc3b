/*
 * Process-wide counter singleton; isActive ignores its context and returns true whenever the
 * count, which callers change directly, is above zero.
 */
package com.lc.electrician.common.report;

import android.content.Context;

public class ActiveCounter {
    private static ActiveCounter instance = new ActiveCounter();

    private ActiveCounter() {

    }

    public static ActiveCounter getInstance() {
        return instance;
    }

    public int count = 0;

    public boolean isActive(Context context) {
        return count > 0;
    }

}
