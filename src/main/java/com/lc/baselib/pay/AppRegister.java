/*
 * Broadcast receiver that registers the app with the WeChat SDK on any broadcast it receives,
 * without checking the action, using the static appId from WXPayEntryBaseActivity.
 */
package com.lc.baselib.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付自动注册路径
 */
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp(WXPayEntryBaseActivity.appId);
    }
}
