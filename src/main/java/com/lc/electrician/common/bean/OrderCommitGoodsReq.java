package com.lc.electrician.common.bean;

/**
 * 提交商品
 */
public class OrderCommitGoodsReq extends BaseReq {
}
