/*
 * Binds a GoodBean as an editable goods row (view type 1, item_good_view) showing name, price and
 * quantity. The reduce and add buttons forward their taps as child clicks, so the hosting
 * adapter's listener can change the quantity. Both buttons are hidden when readOnly is set or when
 * the item is the on-site service fee.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GoodBean;

public class GoodCountAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<GoodBean, BaseViewHolder> {
    /**
     * When true, every row hides its reduce and add buttons and registers no clicks for them.
     */
    private boolean readOnly;

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.item_good_view;
    }

    @Override
    public void convert(final BaseViewHolder baseViewHolder, final GoodBean goodBean, int i) {
        baseViewHolder.setText(R.id.tv_good_name, goodBean.goods_name);
        // With no units the price uses s_cash_format; otherwise s_cash_format_2 adds the unit
        // string after the formatted price.
        if (TextUtils.isEmpty(goodBean.units)) {
            baseViewHolder.setText(R.id.tv_good_price, mContext.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(goodBean.shop_price)));
        } else {
            baseViewHolder.setText(R.id.tv_good_price, mContext.getResources().getString(R.string.s_cash_format_2, NumberUtils.formatMoney(goodBean.shop_price), goodBean.units));
        }
        baseViewHolder.setText(R.id.tv_good_num, goodBean.num + "");
        // The on-site service fee cannot have its quantity changed
        if (readOnly || TextUtils.equals(goodBean.goods_name, "上门服务费")) {
            baseViewHolder.setVisible(R.id.iv_reduce, false);
            baseViewHolder.setVisible(R.id.iv_add, false);
        } else {
            // Visibility is set back to true here because a recycled row may have been hidden by
            // the other branch.
            baseViewHolder.setVisible(R.id.iv_reduce, true);
            baseViewHolder.setVisible(R.id.iv_add, true);
            baseViewHolder.addOnClickListener(R.id.iv_reduce);
            baseViewHolder.addOnClickListener(R.id.iv_add);
        }
    }

}
