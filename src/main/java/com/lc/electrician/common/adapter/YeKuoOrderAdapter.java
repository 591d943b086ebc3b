package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.report.AppConfigManager;

public class YeKuoOrderAdapter extends com.chad.library.adapter.base.c.a_2<GrabBean, BaseViewHolder> {

    @Override
    public int a() {
        return 52;
    }

    @Override
    public int b() {
        return R.layout.item_order_finish;
    }

    @Override
    public void a(BaseViewHolder baseViewHolder, GrabBean bean, int i) {
        baseViewHolder.a(R.id.tv_order_sn, a.getString(R.string.my_order_sn, bean.order_sn));
        baseViewHolder.a(R.id.tv_order_consignee, TextUtils.isEmpty(bean.consignee) ? "***" :  bean.consignee);
        baseViewHolder.a(R.id.tv_order_phone, bean.mobile);
        // This adapter uses cname and dname, not the cityName and districtName used by the other
        // order adapters.
        baseViewHolder.a(R.id.tv_order_city, bean.cname + " " + bean.dname);
        baseViewHolder.a(R.id.tv_order_time, a.getString(R.string.my_order_add_time, DateUtils.formatMillis(((long) bean.add_time) * 1000, "yyyy-MM-dd     HH:mm:ss")));

        baseViewHolder.a(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(a, 9, bean.orderState));

        // States 20 to 39 inclusive get bg_01ccd4 and exactly 40 gets bg_dedede. Everything else,
        // below 20 or above 40, gets bg_ff3b3d.
        if (bean.orderState > 19 && bean.orderState < 40) {
            baseViewHolder.b(R.id.tv_order_state, R.drawable.bg_01ccd4_r_21_c_left);
        } else if (bean.orderState == 40) {
            baseViewHolder.b(R.id.tv_order_state, R.drawable.bg_dedede_r_21_c_left);
        } else {
            baseViewHolder.b(R.id.tv_order_state, R.drawable.bg_ff3b3d_r_21_c_left);
        }
        baseViewHolder.b(R.id.iv_time_icon, false);
        baseViewHolder.a(R.id.tv_go_grab_detail);
        // The service-time field holds getYeKuoType() instead of a time. iv_time_icon above and
        // ll_time below are both hidden.
        baseViewHolder.a(R.id.tv_order_service_time, bean.getYeKuoType());
        baseViewHolder.b(R.id.ll_time, false);

    }
}
