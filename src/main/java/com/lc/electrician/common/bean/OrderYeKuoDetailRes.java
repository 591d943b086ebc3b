/*
 * Holds the parsed response for one order's detail: data carries a Detail whose fields map to the
 * response's JSON keys, with @SerializedName where the Java name differs from the key. Detail
 * nests MaterialPreparation for picture groups, PaymentInfo entries for payments, WorkerDesignInfo
 * for people and EleOperaLogBean for log entries. getPayTotal is the only calculation and sums the
 * payment list.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderYeKuoDetailRes extends BaseResult {
    public Detail data;

    public static class Detail {
        @SerializedName("order_sn")
        public String orderSn;
        @SerializedName("order_id")
        public String orderId;
        public int confirm_pic_state;
        public String huhao;
        public String khname;
        public String power;
        public String address;
        public String address_mail;
        public String report_time;
        public String sheji_time;
        public String songdian_time;
        public String total_amount;
        public String pay_money;
        public String sg_time;
        /**
         * Each entry's money is a string, so getPayTotal parses it before adding.
         */
        public ArrayList<PaymentInfo> money_list;
        @SerializedName("mobile")
        public String customerMobile;
        @SerializedName("consignee")
        public String customerName;
        @SerializedName("lnglat")
        public String lngLat;
        @SerializedName("cname")
        public String cityName;//城市名
        @SerializedName("dname")
        public String districtName; //区县名
        public long add_time;
        public String sheji_pic;
        public ArrayList<String> hetong_pic;
        public ArrayList<String> dahuo_pic;
        public ArrayList<String> jgys_pic;
        public ArrayList<String> sg_gzp;

        /**
         * Two picture groups share this shape, each holding its own pic_dlj and pic_tjjc lists.
         */
        public MaterialPreparation pic_clzb;
        public MaterialPreparation pic_byqjw;
        public ArrayList<String> sg_clmx;
        public String ywtype;
        public String worker_fzr;
        public String report_worker;
        public ArrayList<WorkerDesignInfo> worker_design;
        public ArrayList<WorkerDesignInfo> worker_fzrs;
        public String reason_sjfa;
        public ArrayList<String>report_sjct;
        public ArrayList<String> report_kcd;
        public String report_gdfa;
        public String report_gdfa_zs;
        @SerializedName("order_status")
        public int orderStatus;
        public int check_state;
        public String check_reason;
        public String reply_time;
        public String reply_txt;
        public String reply_star;
        public String reply_labels;
        public ArrayList<EleOperaLogBean> logs;

        /**
         * Sums money over money_list by parsing each string with NumberUtils.parseDouble, and
         * returns 0.0 when ListUtils.size reports no entries. Example: entries "100" and "50.5"
         * give 150.5.
         */
        public double getPayTotal() {
            double total = 0.0;
            if (ListUtils.size(money_list) > 0) {
                for (PaymentInfo info : money_list) {
                    total += NumberUtils.parseDouble(info.money);
                }
            }
            return total;
        }
    }

    public static class MaterialPreparation {
        public ArrayList<String> pic_dlj;
        public ArrayList<String> pic_tjjc;
    }

    public static class PaymentInfo {
        public String create_time;
        public String money;
        public String pics;
    }

    /**
     * Unlike the other nested classes it is Serializable; toString returns only truename, so
     * anything that renders an item through toString shows that name.
     */
    public static class WorkerDesignInfo implements Serializable {
        public String operator_id;
        public String truename;

        @Override
        public String toString() {
            return truename;
        }
    }
}
