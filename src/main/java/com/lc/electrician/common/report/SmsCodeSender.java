/*
 * Requests an SMS verification code. The mobile number is checked locally, then posted with an
 * optional type to the SMS endpoint, and the listener sees onStart, then onFinish followed by
 * onResult.
 */
package com.lc.electrician.common.report;

import android.content.Context;
import android.text.TextUtils;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseFormRequest;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.callback.DualCallback;

public class SmsCodeSender {
    public static void sendSmsCode(
        final Context context,
        final String mobile,
        final String type,
        final SmsCodeListener listener) {
        // 获取短信验证码

        if (TextUtils.isEmpty(mobile)) {
            // An empty number shows the login hint toast and returns before onStart.
            ToastUtil.showToastRes(R.string.login_name_hint);
            return;
        }
        // Only the length is checked: any 11-character string passes, and a 10-digit number is
        // rejected.
        if (!TextUtils.isEmpty(mobile) && mobile.length() != 11) {
            ToastUtil.showToastRes(R.string.please_input_right_mobile);
            return;
        }

        if (listener != null) {
            listener.onStart();
        }
        BaseFormRequest formRequest = new BaseFormRequest();
        formRequest.addParam("mobile", mobile);
        // type is sent only when it is non-empty.
        if (!TextUtils.isEmpty(type)) {
            formRequest.addParam("type", type);
        }
        formRequest.targetUrl = ApiUrls.SEND_SMS_URL;
        HttpHelper.getInstance().postAsync(context, formRequest, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult data) throws Exception {
                if (listener != null) {
                    listener.onFinish();
                    listener.onResult(data);
                }
            }

            @Override
            public void onError(int code, Object error) {
                if (listener != null) {
                    listener.onFinish();
                    // On any error onResult receives null, so listeners must treat null as a
                    // failure.
                    listener.onResult(null);
                }
            }
        });
    }

    public interface SmsCodeListener extends DualCallback {
        public void onResult(BaseResult result);
    }
}
