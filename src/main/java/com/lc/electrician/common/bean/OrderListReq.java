package com.lc.electrician.common.bean;

/**
 * 订单抢单列表
 */
public class OrderListReq extends BaseReq {

}
