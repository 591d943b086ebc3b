/*
 * Binds a GrabBean order into item_order_finish for view type 50 and keeps the service-time row
 * visible. States 2 and 4 and the fallback branch both take their label from status group 3 keyed
 * by operaStatus; only the background differs, bg_01ccd4 versus bg_ff3b3d. State 3 gets a fixed
 * cancelled label on grey. Detail taps are forwarded as child clicks.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.report.AppConfigManager;

public class ServiceOrderAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<GrabBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 50;
    }

    @Override
    public int layout() {
        return R.layout.item_order_finish;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, GrabBean bean, int i) {
        baseViewHolder.setText(R.id.tv_order_sn, mContext.getString(R.string.my_order_sn, bean.order_sn));
        baseViewHolder.setText(R.id.tv_order_consignee, TextUtils.isEmpty(bean.consignee) ? "***" :  bean.consignee);
        baseViewHolder.setText(R.id.tv_order_phone, bean.mobile);
        baseViewHolder.setText(R.id.tv_order_city, bean.cityName + " " + bean.districtName);
        // Seconds become milliseconds here; the value is widened to long first, so the ×1000
        // cannot overflow int.
        baseViewHolder.setText(R.id.tv_order_time, mContext.getString(R.string.my_order_add_time, DateUtils.formatMillis(((long) bean.add_time) * 1000, "yyyy-MM-dd     HH:mm:ss")));

        // Both text and background are set in every branch, because recycled row views would
        // otherwise keep the previous order's badge.
        if (bean.orderState == 2 || bean.orderState == 4) {
            baseViewHolder.setText(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(mContext, 3, bean.operaStatus));
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_01ccd4_r_21_c_left);
        } else if (bean.orderState == 3) {
            baseViewHolder.setText(R.id.tv_order_state, "已取消");
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_dedede_r_21_c_left);
        } else {
            baseViewHolder.setText(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(mContext, 3, bean.operaStatus));
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_ff3b3d_r_21_c_left);
        }

        baseViewHolder.addOnClickListener(R.id.tv_go_grab_detail);
        // An empty serviceTime or the literal text "null" shows the fixed placeholder instead of
        // the raw value.
        baseViewHolder.setText(R.id.tv_order_service_time, TextUtils.isEmpty(bean.serviceTime) || TextUtils.equals(bean.serviceTime, "null") ? "未预约" : bean.serviceTime);

    }
}
