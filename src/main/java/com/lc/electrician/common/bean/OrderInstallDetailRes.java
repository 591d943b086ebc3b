/*
 * Holds an install order's detail: statuses, a set of short-named fields, goods, transfer and
 * check states, many picture lists, customer, address and logs. Detail is read from data, and
 * getInstallType joins installTypeTxt with car_types2 into one type label.
 */
package com.lc.electrician.common.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 安装充电桩订单详情
 */
public class OrderInstallDetailRes extends BaseResult {

    public Detail data;

    /** 订单详情 */
    public static class Detail {

        /** 服务订单状态 */
        @SerializedName("order_status")
        public int orderStatus;

        @SerializedName("opera_status")
        public int operaStatus;

        /**
         * sftd is the only int among the short-named fields; the rest stay strings as received.
         */
        public int sftd;
        public String azfs;
        public String car_types2;
        public String dgldq;
        public String dlly;
        public String dlgg;
        public String xhly;
        public String xhqd;
        public String dlfs;
        public String ydzgl;
        public String sddlqgg;
        public String sdjxgg;
        public ArrayList<GoodBean> goods;

        public String admin_note;

        public String total_amount;// 订单金额
        public String transfer_note;
        /**
         * A list here, unlike the single String in the daiyunwei detail.
         */
        public ArrayList<String> transfer_pic;
        public int transfer_state;
        /**
         * check_state and transfer_state are plain int codes that nothing in this class
         * interprets.
         */
        public int check_state;

        /**
         * Each pic_ field is its own list; a key missing from the JSON leaves that field null.
         */
        public ArrayList<String> pic_azwz;
        public ArrayList<String> pic_dyd;
        public ArrayList<String> pic_sg;
        public ArrayList<String> pic_sgwc;
        public ArrayList<String> pic_sgfa;
        public ArrayList<String> pic_jg;
        public ArrayList<String> pic_zx;

        public ArrayList<String> pic_car;
        public ArrayList<String> pic_hetong;
        /**
         * kancan_time stays a String, unlike the long add_time.
         */
        public String kancan_time;
        public String kccd;

        @SerializedName("order_sn")
        public String orderSn;
        @SerializedName("order_id")
        public String orderId;
        public long add_time;// 客户下单时间
        public String address;
        @SerializedName("lnglat")
        public String lngLat;
        @SerializedName("city_name")
        public String cityName;
        @SerializedName("district_name")
        public String districtName;

        /** 客户名字 */
        @SerializedName("consignee")
        public String customerName;
        /** 客户电话 */
        @SerializedName("mobile")
        public String customerMobile;

        /**
         * Reads elec_bxlx, which other order classes map to faultType or capacity.
         */
        @SerializedName("elec_bxlx")
        public String installTypeTxt;
        public ArrayList<EleOperaLogBean> logs;

        /**
         * Joins the label and car_types2 with a space; "A" and "B" give "A B". An empty car_types2
         * returns the label alone, which may be null; an empty label returns car_types2 alone.
         */
        public String getInstallType() {
            String str = installTypeTxt;
            if (!TextUtils.isEmpty(car_types2)) {
                str = TextUtils.isEmpty(str) ? car_types2 : str + " " + car_types2;
            }
            return str;
        }
    }

}
