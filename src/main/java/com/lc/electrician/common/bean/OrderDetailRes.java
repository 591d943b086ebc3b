/*
 * Holds a general order's detail: statuses, payment QR URL, goods and extra fees, fault data,
 * customer, address and times. Three helpers derive display values: getLng and getLat split the
 * comma-joined lnglat, and getCompanyText turns is_company into a yes or no text.
 */
package com.lc.electrician.common.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailRes extends BaseResult {

    public Detail data;

    /** 订单详情 */
    public static class Detail {

        @SerializedName("order_status")
        public int orderStatus;

        @SerializedName("opera_status")
        public int operaStatus;// 操作状态

        /** 支付的二维码地址 */
        public String code_url;

        /** 购买的商品 */
        public ArrayList<GoodBean> goods;

        public String elec_khh;

        /** 0:不是 其他:是 */
        public int is_company;

        /**
         * Extra fee entries, each with id, type_id, title and money from CustomGoodsBean.
         */
        public ArrayList<CustomGoodsBean> fees;

        /** 保电类型 */
        public String baodian_type_name;

        @SerializedName("elec_bxlx")
        public String faultType;// 故障类型

        @SerializedName("user_note")
        public String faultDesc;// 故障描述

        public String total_amount;// 订单金额

        @SerializedName("order_id")
        public String orderId;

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

        @SerializedName("order_sn")
        public String orderSn;
        /**
         * Order time as a long, while serviceTime keeps the book_date string.
         */
        public long add_time;// 客户下单时间
        @SerializedName("book_date")
        public String serviceTime;// 预约服务时间

        /**
         * Same splitting as GrabBean.getLng: the text before the first comma, or "" for null,
         * empty or "," input.
         */
        public String getLng() {
            if (TextUtils.isEmpty(lngLat)) {
                return "";
            }
            String[] split = lngLat.split(",");
            if (split.length > 0) {
                return split[0];
            }
            return "";
        }

        /**
         * Needs two parts; "120.1,30.2" gives "30.2" and "120.1" gives "".
         */
        public String getLat() {
            if (TextUtils.isEmpty(lngLat)) {
                return "";
            }
            String[] split = lngLat.split(",");
            if (split.length > 1) {
                return split[1];
            }
            return "";
        }

        public String getCompanyText() {
            // Only 0 maps to the negative text; 2 or -1 also give "是".
            if (is_company == 0) {
                return "不是";
            } else {
                return "是";
            }
        }
    }

}
