/*
 * Every request built from this class starts with a token parameter, read from UserSession when
 * the constructor runs.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseFormRequest;
import com.lc.electrician.common.report.UserSession;

/**
 * 所有请求公用的请求体基类
 */
public class BaseReq extends BaseFormRequest {

    public BaseReq() {
        addParam("token", UserSession.getInstance().getToken());
    }
}
