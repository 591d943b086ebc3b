/*
 * Holds type_id, title and money, with money kept as a String; CustomGoodsBean extends it with an
 * id.
 */
package com.lc.electrician.common.bean;

public class CustomGoodsLocalBean {

    public int type_id;
    public String title;
    public String money;
}
