/*
 * Binds a GrabBean order into item_order_finish for view type 52, taking the area from cname and
 * dname rather than cityName and districtName. The badge label comes from status group 9 keyed by
 * orderState. The background is chosen by range: 20 to 39 takes bg_01ccd4, 40 takes grey, and
 * anything else takes bg_ff3b3d. Detail taps are forwarded as child clicks.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.DateUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.report.AppConfigManager;

public class YeKuoOrderAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<GrabBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 52;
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
        baseViewHolder.setText(R.id.tv_order_city, bean.cname + " " + bean.dname);
        // add_time is in seconds and is widened to long before the ×1000 conversion to
        // milliseconds, so the product cannot overflow int.
        baseViewHolder.setText(R.id.tv_order_time, mContext.getString(R.string.my_order_add_time, DateUtils.formatMillis(((long) bean.add_time) * 1000, "yyyy-MM-dd     HH:mm:ss")));

        baseViewHolder.setText(R.id.tv_order_state, AppConfigManager.getInstance().getStatusText(mContext, 9, bean.orderState));

        // The bounds are exclusive: orderState 19 and 41 both fall to bg_ff3b3d, while 20 and 39
        // take bg_01ccd4.
        if (bean.orderState > 19 && bean.orderState < 40) {
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_01ccd4_r_21_c_left);
        } else if (bean.orderState == 40) {
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_dedede_r_21_c_left);
        } else {
            baseViewHolder.setBackgroundRes(R.id.tv_order_state, R.drawable.bg_ff3b3d_r_21_c_left);
        }
        baseViewHolder.setVisible(R.id.iv_time_icon, false);
        baseViewHolder.addOnClickListener(R.id.tv_go_grab_detail);
        // The service-time field holds getYeKuoType() instead of a time; only iv_time_icon above
        // is hidden, so ll_time stays shown with the type text.
        baseViewHolder.setText(R.id.tv_order_service_time, bean.getYeKuoType());
        // ll_time is shown explicitly rather than left to the layout's default state.
        baseViewHolder.setVisible(R.id.ll_time, true);

    }
}
