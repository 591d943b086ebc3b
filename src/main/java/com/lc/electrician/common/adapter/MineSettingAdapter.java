/*
 * Lists settings rows in a multi-type list whose view type comes from each item's style, drawing
 * them through the registered SettingAdapter provider. After the provider binds a row, convert
 * shows the divider on every row except the last.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.SettingBean;

import java.util.List;

public class MineSettingAdapter extends MultipleItemRvAdapter<SettingBean, BaseViewHolder> {

    public MineSettingAdapter(List<SettingBean> data) {
        super(data);
        finishInitialize();
    }


    @Override
    protected int getViewType(SettingBean entity) {
        // Style 1 maps to view type 1 and any other style maps to 0.
        if (entity.style == 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new SettingAdapter());
    }

    @Override
    protected void convert(BaseViewHolder helper, SettingBean item) {
        super.convert(helper, item);
        // With 4 items, rows 0 to 2 show v_line and row 3 hides it (GONE). The check uses the
        // current data size, so rows need rebinding when items are appended.
        helper.setGone(R.id.v_line, helper.getAdapterPosition() != ListUtils.size(getData()) - 1);
    }
}
