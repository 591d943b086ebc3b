/*
 * Adds an integer id to the type_id, title and money inherited from CustomGoodsLocalBean.
 */
package com.lc.electrician.common.bean;

public class CustomGoodsBean extends CustomGoodsLocalBean{

    public int id;

}
