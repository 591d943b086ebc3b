/*
 * Callback with optional start and finish hooks; both default to doing nothing.
 */
package com.lc.electrician.common.callback;

/**
 * A request callback that is told when the work starts and when it ends. Both are optional.
 */
public interface DualCallback {
    default void onStart() {
    }

    default void onFinish() {
    }
}
