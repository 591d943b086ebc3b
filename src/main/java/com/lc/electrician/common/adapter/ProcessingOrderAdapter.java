/*
 * Binds a GrabBean order into item_order_finish for view type 53. States 2 and 4 and the fallback
 * branch both take their label from status group 4 keyed by operaStatus, and differ only in
 * background: bg_01ccd4 versus bg_ff3b3d. State 3 gets a fixed cancelled label on grey. Detail
 * taps are forwarded as child clicks, and the ll_time row is hidden.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.report.AppConfigManager;

public class ProcessingOrderAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<GrabBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 53;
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
        // The long cast comes before multiplying seconds by 1000, so large timestamps don't wrap
        // around in int arithmetic.
        baseViewHolder.setText(R.id.tv_order_time, mContext.getString(R.string.my_order_add_time, DateUtils.formatMillis(((long) bean.add_time) * 1000, "yyyy-MM-dd     HH:mm:ss")));

        // For example, orderState 2 shows the group-4 label for its operaStatus on bg_01ccd4,
        // while orderState 5 runs the same lookup but gets bg_ff3b3d.
        if (bean.orderState == 2 || bean.orderState == 4) {
            baseViewHolder.setText(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(mContext, 4, bean.operaStatus));
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_01ccd4_r_21_c_left);
        } else if (bean.orderState == 3) {
            baseViewHolder.setText(R.id.tv_order_state, "已取消");
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_dedede_r_21_c_left);
        } else {
            baseViewHolder.setText(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(mContext, 4, bean.operaStatus));
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_ff3b3d_r_21_c_left);
        }

        baseViewHolder.addOnClickListener(R.id.tv_go_grab_detail);

        // The service-time row is hidden for every order of this type, whatever its state.
        baseViewHolder.setVisible(R.id.ll_time, false);

    }
}
