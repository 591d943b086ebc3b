package com.lc.electrician.wxapi;

import com.lc.baselib.pay.WXPayEntryBaseActivity;

/**
 * WeChat delivers the pay result to <package>.wxapi.WXPayEntryActivity; the base class handles it.
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {
}
