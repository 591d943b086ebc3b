/*
 * Short-lived activity that launches a WeChat payment. startWithCash parks the order parameters in
 * a static field and opens the activity. onCreate creates the SDK API with
 * WXPayEntryBaseActivity.appId and checks the installed app's API level. It then either registers
 * and sends a PayReq built from those parameters, or shows a toast asking the user to install
 * WeChat, and it finishes in both cases. The payment result comes back through
 * WXPayEntryBaseActivity.
 */
package com.lc.baselib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lc.baselib.R;
import com.lc.baselib.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class PayActivity extends Activity {
    /**
     * Static handoff from startWithCash to onCreate. It is not cleared after use, so it keeps the
     * last order until the next start.
     */
    private static HashMap pendingParams;
    private IWXAPI api;
    private String cash;

    public static void start(Context context, HashMap params) {
        startWithCash("", context, params);
    }


    public static void startWithCash(String cash, Context context, HashMap params) {
        pendingParams = params;
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("cash", cash);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wx_pay);
        api = WXAPIFactory.createWXAPI(this, WXPayEntryBaseActivity.appId);
        cash = getIntent().getStringExtra("cash");
        // minimum WeChat API level that supports payment
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        if (isPaySupported) {
            api.registerApp(WXPayEntryBaseActivity.appId);
            sendPayRequest(pendingParams);
        } else {
            ToastUtils.show(this, "请安装微信后再使用微信支付");
        }
        // finish runs right after sendReq, so this activity does not wait for the payment result.
        finish();
    }

    /**
     * A missing key is only logged and leaves the matching PayReq field unset, and the request is
     * still sent. Null params send nothing.
     */
    private void sendPayRequest(HashMap<String, String> params) {
        if (params != null) {
            PayReq request = new PayReq();
            if (params.containsKey("appid")) {
                request.appId = params.get("appid");
            } else {
                Log.e("PayActivity:", "请查appid值");
            }
            if (params.containsKey("parterid")) {
                request.partnerId = params.get("parterid");
            } else {
                Log.e("PayActivity:", "请查parterid值");
            }
            if (params.containsKey("prepayid")) {
                request.prepayId = params.get("prepayid");
            } else {
                Log.e("PayActivity:", "请查prepayid值");
            }
            if (params.containsKey("noncestr")) {
                request.nonceStr = params.get("noncestr");
            } else {
                Log.e("PayActivity:", "请查noncestr值");
            }
            if (params.containsKey("timestamp")) {
                request.timeStamp = params.get("timestamp");
            } else {
                Log.e("PayActivity:", "请查timestamp值");
            }
            if (params.containsKey("sign")) {
                request.sign = params.get("sign");
            } else {
                Log.e("PayActivity:", "请查sign值");
            }
            // packageValue is always the fixed text Sign=WXPay and is not taken from params.
            request.packageValue = "Sign=WXPay";
            api.sendReq(request);
        }
    }

}
