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
    protected void a(BaseViewHolder helper, GoodBean item) {
        helper.a(R.id.tv_good_name, item.goods_name);
        // Prices without units use s_cash_format. With units, s_cash_format_2 also takes the unit
        // text.
        if (TextUtils.isEmpty(item.units)) {
            helper.a(R.id.tv_good_price, f_3.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(item.shop_price)));
        } else {
            helper.a(R.id.tv_good_price, f_3.getResources().getString(R.string.s_cash_format_2, NumberUtils.formatMoney(item.shop_price), item.units));
        }
        // Concatenating with "" turns the number into text. For example, a num of 2 is shown as
        // "2".
        helper.a(R.id.tv_good_num, "" + item.num);
        helper.b(R.id.iv_reduce, true);
        helper.b(R.id.iv_add, true);
        helper.a(R.id.iv_reduce);
        helper.a(R.id.iv_add);
    }



}
