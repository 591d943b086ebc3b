/*
 * Holds a lease order's detail read from data: status, amounts, times, months and dates, a nested
 * MeterInfo and LeaseLogBean entries, plus customer and address fields. MeterInfo and LeaseLogBean
 * are declared beside Detail and filled from meter_info and logs.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 租赁订单详情
 */
public class OrderLeaseDetailRes extends BaseResult {

    public Detail data;

    /** 租赁订单详情 */
    public static class Detail {

        @SerializedName("order_status")
        public int orderStatus;

        public String pic_start;
        public String pic_cai;
        public String total_amount;
        /**
         * kanca_time is a long, while install_time and uninstall_time stay strings.
         */
        public long kanca_time;
        public String kanca_note;
        public String refund_amount;

        public String uninstall_time;
        public String install_time;

        /**
         * Same sn and id as MeterListRes.MeterInfo, but without its toString.
         */
        public MeterInfo meter_info;

        public ArrayList<LeaseLogBean> logs;

        public String months;

        public String date_start;
        public String date_end;

        public String end_apply_date;
        public String number_start;

        public String number_end;
        public String note_new;
        public String refund_months;
        public String end_note;

        public int kacan_status;

        /**
         * orderAmount and total_amount are read as separate strings.
         */
        @SerializedName("order_amount")
        public String orderAmount;

        @SerializedName("order_id")
        public String orderId;
        @SerializedName("order_sn")
        public String orderSn;

        public long add_time;// 客户下单时间
        @SerializedName("consignee")
        public String customerName;
        @SerializedName("mobile")
        public String customerMobile;
        @SerializedName("city_name")
        public String cityName;

        @SerializedName("district_name")
        public String districtName;

        @SerializedName("lnglat")
        public String lngLat;
        /** 租赁订单地址 */
        public String address;
    }

    public class MeterInfo implements Serializable {
        /** 表号 */
        public String sn;
        public String id;
    }
    /**
     * Log entries keep create_time as a string, unlike EleOperaLogBean's long log_time.
     */
    public static class LeaseLogBean {

        public String create_time;
        public String descr;
    }
}
