/*
 * Binds a GoodBean as a read-only goods row (view type 2, item_good_finish_view) showing name,
 * formatted price and quantity. It has no buttons and forwards no clicks.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GoodBean;

public class GoodFinishAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<GoodBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.item_good_finish_view;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, GoodBean goodBean, int i) {
        baseViewHolder.setText(R.id.tv_good_name, goodBean.goods_name);
        // Unlike the editable row, units are never appended here; the price always uses
        // s_cash_format.
        baseViewHolder.setText(R.id.tv_good_price, mContext.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(goodBean.shop_price)));
        baseViewHolder.setText(R.id.tv_good_num, goodBean.num + "");
    }
}
