/*
 * Holds the detail response of a baodian order: status codes, customer and address fields, timing
 * and site photos, payment, the kancan note and pictures, logs and bought goods. Gson fills Detail
 * from data, renaming snake_case keys to camelCase fields where @SerializedName says so.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 保电订单详情
 */
public class OrderBaoDianDetailRes extends BaseResult {

    public Detail data;

    /** 保电订单详情 */
    public static class Detail {

        /**
         * Ready-made text for the type, kept beside the raw id in baoDianType.
         */
        @SerializedName("baodian_type_txt")
        public String baoDianTypeTxt;
        /** 保电订单状态 */
        @SerializedName("order_status")
        public int orderStatus;

        @SerializedName("opera_status")
        public int operaStatus;// 该状态下的可操作状态

        /** 实际开始实施时间 */
        @SerializedName("baodian_start")
        public long baoDianStart;
        /** 实际结束实施时间 */
        @SerializedName("baodian_end")
        public long baoDianEnd;
        /** 现场实际使用时长 */
        @SerializedName("baodian_hour")
        public int baoDianHour;
        /** 现场拍摄照片1 */
        public ArrayList<String> pics1;
        /** 现场拍摄照片2 */
        public ArrayList<String> pics2;

        @SerializedName("order_id")
        public String orderId;
        @SerializedName("order_sn")
        public String orderSn;
        public long add_time;// 客户下单时间
        @SerializedName("consignee")
        public String customerName;
        @SerializedName("mobile")
        public String customerMobile;
        public String total_amount;// 订单金额
        public String address;
        @SerializedName("lnglat")
        public String lngLat;
        @SerializedName("city_name")
        public String cityName;
        @SerializedName("district_name")
        public String districtName;

        public String baodian_kancan_note;
        @SerializedName("book_date")
        public String serviceTime;// 预约服务时间

        /**
         * Kept as a String here, whereas GrabBean reads the same key as an int.
         */
        @SerializedName("baodian_type")
        public String baoDianType;// 保电类型ID
        public String pay_code;
        public String pay_name;

        /**
         * Separate from pics1 and pics2, which hold the site photos.
         */
        public ArrayList<String> baodian_kancan_pics;

        /** 操作日志 */
        public ArrayList<EleOperaLogBean> logs;

        /** 购买的商品 */
        public ArrayList<GoodBean> goods;
    }

}
