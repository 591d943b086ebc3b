/*
 * Request with only the token parameter that BaseReq's constructor adds.
 */
package com.lc.electrician.common.bean;

/**
 * 获取取消订单原因
 */
public class CancelServiceReasonReq extends BaseReq {

    public CancelServiceReasonReq() {

    }
}
