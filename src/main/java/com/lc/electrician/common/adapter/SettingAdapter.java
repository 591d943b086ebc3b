/*
 * Binds a SettingBean into item_mine_setting_style1 (view type 1) with its title and description.
 * The arrow iv_next is shown only when canClick is true, so rows that cannot be tapped show no
 * arrow.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.SettingBean;

public class SettingAdapter extends com.chad.library.adapter.base.provider.BaseItemProvider<SettingBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.item_mine_setting_style1;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, SettingBean settingBean, int i) {
        baseViewHolder.setText(R.id.tv_title, settingBean.title);
        baseViewHolder.setVisible(R.id.iv_next, settingBean.canClick);
        baseViewHolder.setText(R.id.tv_desc, settingBean.desc);
    }
}
