/*
 * Parses a goods response whose data splits goods into three keyed groups, each a category name
 * plus its GoodBean list.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

public class AllGoodsRes extends BaseResult {

    public Goods data;

    public class GoodsItem {
        public String cat_name;
        public ArrayList<GoodBean> goods;
    }

    public class Goods {
        public GoodsItem goods_product;
        public GoodsItem goods_service;
        public GoodsItem goods_biaoji;
    }
}
