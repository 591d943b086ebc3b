/*
 * Orders arrive under the orders key, not data, as GrabBean entries.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 订单列表的返回体
 */
public class OrderListRes extends BaseResult {

    public ArrayList<GrabBean> orders;
}
