/*
 * Holds an examination order's detail read from data: statuses, admin note, payment, several
 * picture lists, transfer data, customer, address, amounts, goods and logs.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 抄表订单详情
 */
public class OrderEleExaminationDetailRes extends BaseResult {

    public Detail data;

    /** 抄表单 */
    public static class Detail {

        @SerializedName("order_status")
        public int orderStatus;

        @SerializedName("opera_status")
        public int operaStatus;

        public String admin_note;

        public String pay_code;
        public String pay_name;
        public ArrayList<String> baodian_kancan_pics;
        public ArrayList<String> baogao;
        public ArrayList<String> pics1;
        public ArrayList<String> pics2;

        /** 转账 */
        public String transfer_note;
        public int transfer_state;
        /**
         * A list of strings here, not the single String used in the daiyunwei detail.
         */
        public ArrayList<String> transfer_pic;

        public String total_amount;

        @SerializedName("city_name")
        public String cityName;

        @SerializedName("district_name")
        public String districtName;

        @SerializedName("lnglat")
        public String lngLat;

        public String address;
        public long add_time;// 客户下单时间
        @SerializedName("consignee")
        public String customerName;
        @SerializedName("mobile")
        public String customerMobile;

        @SerializedName("order_sn")
        public String orderSn;
        @SerializedName("order_id")
        public String orderId;

        /**
         * capacity reads elec_bxlx, the key that GrabBean and OrderDetailRes read as faultType.
         */
        @SerializedName("elec_bxlx")
        public String capacity;

        /**
         * orderAmount from order_amount sits beside total_amount; both stay strings.
         */
        @SerializedName("order_amount")
        public String orderAmount;

        public ArrayList<GoodBean> goods;
        public ArrayList<EleOperaLogBean> logs;
    }

}
