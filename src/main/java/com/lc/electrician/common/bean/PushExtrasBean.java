/*
 * Holds the two extra fields of a push message: act and order_id.
 */
package com.lc.electrician.common.bean;

public class PushExtrasBean {

    public String act;
    public String order_id;
}
