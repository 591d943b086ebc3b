/*
 * Single callback that says whether the payment succeeded.
 */
package com.lc.baselib.pay.callback;

/**
 * Receives the WeChat pay result from WXPayEntryBaseActivity.
 */
public interface PayCallback {
    void onPayResult(boolean success);
}
