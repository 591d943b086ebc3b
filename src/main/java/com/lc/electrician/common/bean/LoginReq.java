/*
 * Form request without the token that BaseReq adds, since it extends BaseFormRequest directly.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseFormRequest;

/**
 * 登录实体类-所有表单体继承自基类，简化操作
 */
public class LoginReq extends BaseFormRequest {

    public LoginReq() {
    }
}
