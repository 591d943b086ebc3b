/*
 * Carries a GoodBean list under data and adds nothing else to BaseResult.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 购买的安装服务商品
 */
public class InstallGoodsRes extends BaseResult {

    public ArrayList<GoodBean> data;
}
