package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GoodBean;

public class GoodHeadAdapter extends com.chad.library.adapter.base.c.a_2<GoodBean, BaseViewHolder> {

    @Override
    public int a() {
        return 0;
    }

    @Override
    public int b() {
        return R.layout.item_goods_head;
    }

    @Override
    public void a(BaseViewHolder baseViewHolder, GoodBean goodBean, int i) {
        // Only the title is bound. goods_name serves as the heading text, and price and num are
        // ignored.
        baseViewHolder.a(R.id.tv_good_title, goodBean.goods_name);
    }
}
