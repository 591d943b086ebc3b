/*
 * Single-method callback signalling that an operation has completed, with no result.
 */
package com.lc.electrician.common.callback;

/**
 * Called once when an operation is done.
 */
public interface SingleCallback {
    void onDone();
}
