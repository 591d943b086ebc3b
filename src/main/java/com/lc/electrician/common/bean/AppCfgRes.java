/*
 * Holds the server configuration: per-module maps from integer codes to text, plus payment types,
 * type lists, lease options and year options. Gson fills fields from matching JSON keys or from
 * @SerializedName, and turns JSON object keys into Integer map keys. DaiYunWeiCfg.getYears derives
 * a cached GoodBean list from its years and year_prices maps.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 服务器配置信息的返回
 */
public class AppCfgRes extends BaseResult {

    public HashMap<Integer, String> order_types;

    public EleCfg elec;

    public InstallCfg charge;// 充电桩安装的订单状态

    public BaoDianCfg baodian;

    public ExaminationCfg checks;

    public LeaseCfg rents;

    public DaiYunWeiCfg yearorder;

    public YeKuoCfg yekuoorder;

    /**
     * Selection flag inherited by BaoDianPayType and BaoDianType; it stays false unless the JSON
     * sets it.
     */
    public static class ChooseValue {
        public boolean choose;
    }

    public static class ExaminationCfg {
        // 不同状态下的操作
        @SerializedName("opera_status")
        public HashMap<Integer, String> examinationOperaStatus;
    }

    public static class BaoDianCfg {
        @SerializedName("opera_status")
        public HashMap<Integer, String> baoDianOperaStatus;// 全部操作配置

        public ArrayList<BaoDianPayType> payments;

        @SerializedName("baodian_types")
        public ArrayList<BaoDianType> baoDianTypes;
    }

    public static class InstallCfg {
        @SerializedName("opera_status")
        public HashMap<Integer, String> installOperaStatus;
    }

    public static class EleCfg {
        @SerializedName("order_status")
        public HashMap<Integer, String> orderStatus;
        @SerializedName("elec_where")
        public ArrayList<MyOrderTabBean> orderTabs;
        @SerializedName("opera_status")
        public HashMap<Integer, String> allOperaStatus;
    }

    public static class LeaseCfg {
        public ArrayList<String> months;
        public ArrayList<String> yongtus;
        @SerializedName("opera_status")
        public HashMap<Integer, String> leaseOperaStatus;
    }

    public static class BaoDianPayType extends ChooseValue implements Serializable {
        public String value;
        public String txt;

        /**
         * The string form is txt, or null when txt is null.
         */
        @Override
        public String toString() {
            return txt;
        }
    }

    public static class BaoDianType extends ChooseValue {
        public int id;
        public String name;
        public String mobile_name;
        public int parent_id;

        /**
         * String form is mobile_name, not name.
         */
        @Override
        public String toString() {
            return mobile_name;
        }
    }

    public static class DaiYunWeiCfg {
        @SerializedName("opera_status")
        public HashMap<Integer, String> daiYunWeiOperaStatus;
        public HashMap<Integer, String> years;
        public HashMap<Integer, String> year_prices;

        /**
         * Cache for getYears; transient keeps Gson and Java serialization from reading or writing
         * it.
         */
        private transient ArrayList<GoodBean> goods;

        /**
         * Builds one GoodBean per years entry the first time years is non-empty, then returns that
         * same list even if the maps change later. years {1:"A"} with year_prices {1:"100"} gives
         * goods_id "1", goods_name "A", shop_price "100"; a key absent from year_prices leaves
         * shop_price null. Order follows HashMap iteration, not key order.
         */
        public ArrayList<GoodBean> getYears() {
            if (goods == null) {
                goods = new ArrayList<>();
            }
            if (ListUtils.size(goods) > 0) {
                return goods;
            }
            // An empty result is not cached, so a later call tries again.
            if (years == null || years.isEmpty()) {
                return goods;
            }
            Iterator<Integer> iterator = years.keySet().iterator();
            while (iterator.hasNext()) {
                GoodBean bean = new GoodBean();
                Integer goodKey = iterator.next();
                bean.goods_name = years.get(goodKey);
                bean.goods_id = goodKey + "";
                bean.shop_price = year_prices.get(goodKey);
                goods.add(bean);
            }
            return goods;
        }
    }

    public static class YeKuoCfg {
        @SerializedName("opera_status")
        public HashMap<Integer, String> yeKuoOperaStatus;
        public ArrayList<String> yekuo_type;
    }
}
