/*
 * Activity that receives WeChat SDK callbacks. onCreate and onNewIntent pass the incoming intent
 * to handleIntent, and onResp reports payment responses to the static callback as success or
 * failure.
 */
package com.lc.baselib.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lc.baselib.R;
import com.lc.baselib.pay.callback.PayCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, and read by PayActivity and AppRegister as well, so all three use one value.
     */
    public static String appId;
    public static PayCallback callback;
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wx_pay_result);

        api = WXAPIFactory.createWXAPI(this, appId);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5 is the pay command type
        if (resp.getType() == 5) {
            if (callback != null) {
                // Every errCode other than ERR_OK, including a user cancel, reports false.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onPayResult(true);
                } else {
                    callback.onPayResult(false);
                }
            }
            // Only pay responses close the activity; other response types leave it open.
            finish();
        }
    }
}
