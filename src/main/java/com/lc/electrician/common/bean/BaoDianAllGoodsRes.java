/*
 * Maps each string key of data to a type entry holding its id, mobile_name and the GoodBean list
 * under it.
 */
package com.lc.electrician.common.bean;

import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;
import java.util.HashMap;

public class BaoDianAllGoodsRes extends BaseResult {

    public HashMap<String, BaoDianTypeInfo> data;

    public class BaoDianTypeInfo {
        public int id;
        public String mobile_name;
        public ArrayList<GoodBean> goods;
    }
}
