/*
 * Pairs a log note with log_time stored as a long; order details use it for their logs entries.
 */
package com.lc.electrician.common.bean;

/**
 * 订单操作日志
 */
public class EleOperaLogBean {

    public String action_note;

    public long log_time;

}
