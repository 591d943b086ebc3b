/*
 * Binds a GrabBean order into item_order_finish for view type 100, with the same header fields as
 * the other order providers. The badge label always comes from AppConfigManager status group 8
 * keyed by orderState; only the background varies. State 10 takes bg_01ccd4, states 20 and 30 take
 * the grey bg_dedede, and any other state takes bg_ff3b3d. Detail taps are forwarded as child
 * clicks and ll_time is hidden.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.report.AppConfigManager;

public class CompletedOrderAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<GrabBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 100;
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
        // Seconds are widened to long before the ×1000 conversion to milliseconds, so the product
        // cannot overflow int.
        baseViewHolder.setText(R.id.tv_order_time, mContext.getString(R.string.my_order_add_time, DateUtils.formatMillis(((long) bean.add_time) * 1000, "yyyy-MM-dd     HH:mm:ss")));
        // The label is set once before the background branch, so every state gets its configured
        // text, including states that fall through to the else branch.
        baseViewHolder.setText(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(mContext, 8, bean.orderState));


        // For example, orderState 20 fails the first test and matches the second, so the badge
        // turns grey while its text still comes from group 8.
        if (bean.orderState == 10) {
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_01ccd4_r_21_c_left);
        } else if (bean.orderState == 30 || bean.orderState == 20) {
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_dedede_r_21_c_left);
        } else {
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_ff3b3d_r_21_c_left);
        }

        baseViewHolder.addOnClickListener(R.id.tv_go_grab_detail);
        baseViewHolder.setVisible(R.id.ll_time, false);
    }
}
