/*
 * Holds a daiyunwei order's detail: status, service dates, attached PDFs, transfer payment data,
 * price, customer and address. Detail is read from data, and each PdfInfo pairs a pdfs string with
 * its create_time.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;

import java.util.ArrayList;

/**
 * 代运维订单详情
 */
public class OrderDaiYunWeiDetailRes extends BaseResult {

    public Detail data;

    /** 代运维订单详情 */
    public static class Detail {

        @SerializedName("order_status")
        public int orderStatus;

        public String khh;// 客户号
        public String date_start;// 服务开始时间
        public String date_end;// 服务结束时间

        public ArrayList<PdfInfo> pdfs;
        public String transfer_note;

        /**
         * A single String here, while the examination and install details read transfer_pic as a
         * list.
         */
        public String transfer_pic;

        /** 转账 */
        public String pay_type;
        public String pay_code;

        public String admin_note;

        public int transfer_state;

        public String price;
        public String total_amount;
        /**
         * years is a single String here, unlike the years map in AppCfgRes.DaiYunWeiCfg.
         */
        public String years;// 年度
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
        @SerializedName("order_amount")
        public String orderAmount;

        /**
         * capacity reads the power key; the examination detail maps capacity to elec_bxlx instead.
         */
        @SerializedName("power")
        public String capacity;
    }

    public static class PdfInfo {
        public String pdfs;
        public long create_time;
    }

}
