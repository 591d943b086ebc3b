/*
 * Carries an int status beside the fields inherited from BaseResult.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

/**
 * 抢单成功返回
 */
public class GrabOrderRes extends BaseResult {

    public int status;

}
