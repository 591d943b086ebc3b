/*
 * Carries the UserInfo under the result key rather than data.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

/** 
 * 登录的返回体
 */
public class LoginRes extends BaseResult {

    public UserInfo result;

}
