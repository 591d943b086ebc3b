/*
 * Goods line item shared by many responses; num is read from goods_num and stays 0 if the key is
 * absent, and toString returns goods_name.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodBean implements Serializable {
    @SerializedName("goods_num")
    public int num = 0;

    public boolean isTitle = false;
    public String rec_id;
    public String goods_id;
    public String goods_name;
    public String shop_price;
    public String goods_price;
    public String units;

    @Override
    public String toString() {
        return goods_name;
    }
}
