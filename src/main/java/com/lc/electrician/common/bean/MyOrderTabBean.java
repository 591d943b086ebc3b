/*
 * Pairs a where value with a label read from the txt key.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 我的抢单tab
 */
public class MyOrderTabBean {

    public String where;
    @SerializedName("txt")
    public String text;
}
