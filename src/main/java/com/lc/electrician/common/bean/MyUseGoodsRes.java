/*
 * Reads goods one level down, at data.goods, as a GoodBean list.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 我的服务对象
 */
public class MyUseGoodsRes extends BaseResult {

    public UserGoods data;

    public class UserGoods {

        public ArrayList<GoodBean> goods;
    }
}
