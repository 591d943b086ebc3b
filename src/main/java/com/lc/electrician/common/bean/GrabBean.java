/*
 * Holds one order as listed for grabbing, with several JSON keys renamed. getLng and getLat split
 * the comma-joined lnglat string, isGrabOrder decides from type_id, orderState and operaStatus
 * whether the order can be grabbed, and getBaoDianType looks its label up through
 * AppConfigManager.
 */
package com.lc.electrician.common.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lc.electrician.App;
import com.lc.electrician.common.report.AppConfigManager;

/** 抢单对象 */
public class GrabBean {
    @SerializedName("order_id")
    public String orderId;
    public String order_sn;
    public String create_time;
    public long add_time;
    public int type_id;
    public String module_name;
    public String consignee;
    public String mobile;
    @SerializedName("book_date")
    public String serviceTime;
    @SerializedName("city_name")
    public String cityName;
    @SerializedName("district_name")
    public String districtName;
    public String address;
    @SerializedName("elec_bxlx")
    public String faultType;
    @SerializedName("user_note")
    public String faultDesc;
    @SerializedName("lnglat")
    public String lngLat;// 是一个逗号分隔的
    public String total_amount;

    @SerializedName("order_status")
    public int orderState;// 订单状态

    @SerializedName("opera_status")
    public int operaStatus;// 该状态下的可操作状态

    public String dname;
    public String cname;
    @SerializedName("operator_id")
    public int operatorId;

    /**
     * Returns the text before the first comma; "120.1,30.2" gives "120.1". A lone "," splits to an
     * empty array because String.split drops trailing empty parts, hence the length check.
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

    public String getLat() {
        if (TextUtils.isEmpty(lngLat)) {
            return "";
        }
        String[] split = lngLat.split(",");
        // Needs a second part: "120.1," splits to one element, so the result is "".
        if (split.length > 1) {
            return split[1];
        }
        return "";
    }

    /** 是否是可抢单的订单 */
    public boolean isGrabOrder() {
        // Type 99 can be grabbed at state 0; any type at state 1 can be grabbed only when
        // operaStatus is also 1. All other states return false.
        if (type_id == 99 && orderState == 0) {// 抢单状态
            return true;
        }
        if (orderState == 1) {
            if (operaStatus == 1) {// 操作状态也是1，抢单状态
                return true;
            }
            return false;
        }
        return false;
    }

    public String getBaoDianType() {
        // Zero or negative ids give "" without a lookup.
        if (baodian_type > 0) {
            return AppConfigManager.getInstance().getStatusText(App.getInstance(), 5, baodian_type);
        }
        return "";
    }

    public String getYeKuoType() {
        return ywtype + " " + power;
    }

    public String ywtype;// 业务类型
    public String years;// 年度

    public String power;
    public int baodian_type;

}
