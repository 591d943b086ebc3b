/*
 * Carries a single code_url string at the top level.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

/**
 * 获取微信支付二维码
 */
public class OrderWXPayCodeRes extends BaseResult {

    public String code_url;
}
