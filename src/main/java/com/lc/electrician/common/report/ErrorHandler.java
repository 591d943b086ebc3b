/*
 * Global network request hook. It decides whether an error should be shown, toasts failure
 * messages and passes raw responses through unparsed.
 */
package com.lc.electrician.common.report;

import android.content.Context;
import android.text.TextUtils;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.RequestListener;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.net.bean.RequestCfgBean;

public class ErrorHandler implements RequestListener {

    @Override
    public boolean shouldShowError(Context context, Object requestData, boolean needListener) {
        if (requestData == null) {
            return true;
        }
        if (requestData instanceof BaseResult) {
            BaseResult resultBase = (BaseResult) requestData;
            // Result code -100 ends the session: every pending request is cancelled, the user is
            // logged out, and the error is not shown.
            if (resultBase.code == -100) {
                HttpHelper.getInstance().cancelAll();
                LogoutHelper.getInstance().logout(context);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onFailure(Context context, String url, String requestId, Object data, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtil.showToast(errMsg);
        }
    }

    @Override
    public <T> T parseResponse(String responseStr) {
        // No parsing takes place: the raw response string is handed back, cast to whatever type
        // the caller expects.
        return (T) responseStr;
    }

    @Override
    public void onRequestEnd(RequestCfgBean cfgBean, Object responseStr) {

    }
}
