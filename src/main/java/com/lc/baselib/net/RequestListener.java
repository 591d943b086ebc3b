package com.lc.baselib.net;

import android.content.Context;

import com.lc.baselib.net.bean.RequestCfgBean;

/**
 * parseResponse must return a String, since handleResponse casts its result.
 */
public interface RequestListener {
    /**
     * 解析数据， 例如解密
     */
    <T> T parseResponse(String response);

    /**
     * @param args 请求原始参数
     * @param msg 错误提示信息
     */
    void onFailure(Context context, String url, String args, Object response, String msg);

    /**
     * @param data 请求结果，可能是BaseSxResult 或 BaseSxResult.result
     */
    boolean shouldShowError(Context context, Object data, boolean showFailMsg);

    /**
     * response is null on success, otherwise the failure object given to handleFailure.
     */
    void onRequestEnd(RequestCfgBean bean, Object response);
}
