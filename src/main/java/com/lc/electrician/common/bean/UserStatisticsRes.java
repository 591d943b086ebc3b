/*
 * Response whose data holds five totals, all as strings.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;
import com.lc.baselib.net.bean.BaseResult;

public class UserStatisticsRes extends BaseResult {

    public UserStatistics data;

    public class UserStatistics {
        @SerializedName("total_cash")
        public String totalCash;
        @SerializedName("total_order")
        public String totalOrder;
        /**
         * monthCash reads the JSON key month_case, not month_cash.
         */
        @SerializedName("month_case")
        public String monthCash;
        @SerializedName("month_order")
        public String monthOrder;
        @SerializedName("handle_num")
        public String handleNum;
    }

}
