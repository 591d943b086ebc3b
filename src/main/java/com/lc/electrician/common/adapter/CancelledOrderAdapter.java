package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.report.AppConfigManager;

public class CancelledOrderAdapter extends com.chad.library.adapter.base.c.a_2<GrabBean, BaseViewHolder> {

    @Override
    public int a() {
        return 99;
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
        baseViewHolder.a(R.id.tv_order_city, bean.cityName + " " + bean.districtName);
        baseViewHolder.a(R.id.tv_order_time, a.getString(R.string.my_order_add_time, DateUtils.formatMillis(((long) bean.add_time) * 1000, "yyyy-MM-dd     HH:mm:ss")));

        // This adapter keys on orderState 4 and 30 rather than the 2/3/4 set the other order
        // adapters use, and reads the label from orderState too.
        if (bean.orderState == 4) {
            baseViewHolder.a(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(a, 7, bean.orderState));
            baseViewHolder.b(R.id.tv_order_state, R.drawable.bg_01ccd4_r_21_c_left);
        } else if (bean.orderState == 30) {
            // Only 30 gets the fixed "cancelled" label. A state of 3 falls through to the
            // looked-up text on bg_ff3b3d.
            baseViewHolder.a(R.id.tv_order_state, "已取消");
            baseViewHolder.b(R.id.tv_order_state, R.drawable.bg_dedede_r_21_c_left);
        } else {
            baseViewHolder.a(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(a, 7, bean.orderState));
            baseViewHolder.b(R.id.tv_order_state, R.drawable.bg_ff3b3d_r_21_c_left);
        }

        baseViewHolder.a(R.id.tv_go_grab_detail);
        // ll_time is hidden, as in the other adapters that do not show a service time.
        baseViewHolder.b(R.id.ll_time, false);

    }
}
