/*
 * Form request with no parameters of its own and, unlike BaseReq subclasses, no token.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseFormRequest;

/**
 * 开屏图
 */
public class LoadingRequest extends BaseFormRequest {

    public LoadingRequest() {
    }

}
