/*
 * Generic response envelope holding a status code, a message, a success flag and a payload of type
 * T.
 */
package com.lc.baselib.net.bean;

public class BaseSxResult<T> {
    public int code;
    public String message;
    public T result;
    public boolean success;
}
