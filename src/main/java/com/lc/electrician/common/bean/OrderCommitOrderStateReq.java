package com.lc.electrician.common.bean;

/**
 * 操作订单状态 接口
 */
public class OrderCommitOrderStateReq extends BaseReq {

    /** 提交前是否需要定位，不参与序列化 */
    public transient boolean needLocation = false;
}
