/*
 * Binds one GrabBean order into the shared item_order_finish row for view type 99. It fills the
 * order number, consignee, phone, area and creation time, then a state badge whose text and
 * background depend on orderState. State 30 gets a fixed cancelled label (已取消) on the grey
 * bg_dedede background; any other state takes its label from AppConfigManager status group 7. Taps
 * on tv_go_grab_detail are forwarded to the hosting adapter as child clicks, and the ll_time row
 * is hidden.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.report.AppConfigManager;

public class CancelledOrderAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<GrabBean, BaseViewHolder> {

    @Override
    public int viewType() {
        // This value keys the provider inside the multi-type adapter, so it must differ from every
        // other provider registered in the same adapter.
        return 99;
    }

    @Override
    public int layout() {
        return R.layout.item_order_finish;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, GrabBean bean, int i) {
        baseViewHolder.setText(R.id.tv_order_sn, mContext.getString(R.string.my_order_sn, bean.order_sn));
        // An empty or null consignee shows the mask *** instead of a blank field.
        baseViewHolder.setText(R.id.tv_order_consignee, TextUtils.isEmpty(bean.consignee) ? "***" :  bean.consignee);
        baseViewHolder.setText(R.id.tv_order_phone, bean.mobile);
        baseViewHolder.setText(R.id.tv_order_city, bean.cityName + " " + bean.districtName);
        // add_time is in seconds. It is cast to long before being multiplied by 1000 so large
        // values don't overflow int: 3,000,000 × 1000 = 3,000,000,000, which is beyond int's
        // 2,147,483,647.
        baseViewHolder.setText(R.id.tv_order_time, mContext.getString(R.string.my_order_add_time, DateUtils.formatMillis(((long) bean.add_time) * 1000, "yyyy-MM-dd     HH:mm:ss")));

        // Every branch sets both the text and the background, because recycled row views would
        // otherwise keep the previous order's badge.
        if (bean.orderState == 4) {
            baseViewHolder.setText(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(mContext, 7, bean.orderState));
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_01ccd4_r_21_c_left);
        } else if (bean.orderState == 30) {
            baseViewHolder.setText(R.id.tv_order_state, "已取消");
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_dedede_r_21_c_left);
        } else {
            baseViewHolder.setText(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(mContext, 7, bean.orderState));
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_ff3b3d_r_21_c_left);
        }

        baseViewHolder.addOnClickListener(R.id.tv_go_grab_detail);
        baseViewHolder.setVisible(R.id.ll_time, false);

    }
}
