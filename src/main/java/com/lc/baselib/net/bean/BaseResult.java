/*
 * Plain response holder with a numeric status code and a message text.
 */
package com.lc.baselib.net.bean;

public class BaseResult {
    public int code;
    public String msg;
}
