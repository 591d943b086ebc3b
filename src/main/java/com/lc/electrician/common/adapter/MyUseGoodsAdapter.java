/*
 * Binds each used good to a row with its name, its goods_price formatted as money through
 * s_cash_format, and its quantity prefixed with "x", so a num of 3 shows as "x3".
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GoodBean;

public class MyUseGoodsAdapter extends BaseQuickAdapter<GoodBean, BaseViewHolder> {
    public MyUseGoodsAdapter() {
        super(R.layout.item_my_use_good_view);
    }


    @Override
    protected void convert(BaseViewHolder helper, GoodBean item) {
        helper.setText(R.id.tv_good_name, item.goods_name);
        helper.setText(R.id.tv_good_price, mContext.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(item.goods_price)));
        helper.setText(R.id.tv_good_num, "x" + item.num);
    }


}
