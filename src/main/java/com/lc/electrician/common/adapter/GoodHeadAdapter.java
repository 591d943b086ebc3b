/*
 * Binds a GoodBean as a section header (view type 0, item_goods_head). It uses the goods_name
 * field as the title text and reads no other field.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GoodBean;

public class GoodHeadAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<GoodBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.item_goods_head;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, GoodBean goodBean, int i) {
        baseViewHolder.setText(R.id.tv_good_title, goodBean.goods_name);
    }
}
