package com.lc.electrician.common.bean;

/**
 * 抢单
 */
public class GrabOrderReq extends BaseReq {

}
