package com.lc.electrician.common.bean;

/**
 * 抢单详情
 */
public class GrabDetailByIdReq extends BaseReq {

}
