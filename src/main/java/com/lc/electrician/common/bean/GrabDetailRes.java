/*
 * Wraps a single GrabBean in data for an order's grab details.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

public class GrabDetailRes extends BaseResult {

    public GrabBean data;
}
