package com.lc.electrician.common.bean;

/**
 * 提交数据体
 */
public class OrderCommitDataReq extends BaseReq {
}
