/*
 * Shows a good in an install-picking list with its name, price, quantity and a pair of reduce/add
 * buttons. Both buttons are reported to the adapter's item-child click listener, and the adapter
 * changes no count itself.
 */
package com.lc.electrician.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GoodBean;

public class InstallChooseGoodsAdapter extends BaseQuickAdapter<GoodBean, BaseViewHolder> {
    public InstallChooseGoodsAdapter() {
        super(R.layout.item_choose_installs_good_view);
    }


    @Override
    protected void convert(BaseViewHolder helper, GoodBean item) {
        helper.setText(R.id.tv_good_name, item.goods_name);
        // With no units the price is shown as plain money through s_cash_format. Otherwise
        // s_cash_format_2 formats the money together with the units string.
        if (TextUtils.isEmpty(item.units)) {
            helper.setText(R.id.tv_good_price, mContext.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(item.shop_price)));
        } else {
            helper.setText(R.id.tv_good_price, mContext.getResources().getString(R.string.s_cash_format_2, NumberUtils.formatMoney(item.shop_price), item.units));
        }
        // The quantity is shown as is, so a caller has to change item.num and rebind the row to
        // update it.
        helper.setText(R.id.tv_good_num, "" + item.num);
        helper.setVisible(R.id.iv_reduce, true);
        helper.setVisible(R.id.iv_add, true);
        helper.addOnClickListener(R.id.iv_reduce);
        helper.addOnClickListener(R.id.iv_add);
    }



}
