/*
 * Reads payment parameters from the result key into WXPayInfo.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;

/**
 * 微信支付参数
 */
public class OrderWXPayRes extends BaseResult {

    public WXPayInfo result;

    public class WXPayInfo {

        public int retcode;
        public String retmsg;
        public String appid;
        public String parterid;
        public String partnerid;
        public String prepayid;
        @SerializedName("package")
        public String Package;
        public String noncestr;
        public String timestamp;
        public String packageValue;
        public String sign;
    }
}
