package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.SettingBean;

public class SettingAdapter extends com.chad.library.adapter.base.c.a_2<SettingBean, BaseViewHolder> {

    @Override
    public int a() {
        return 1;
    }

    @Override
    public int b() {
        return R.layout.item_mine_setting_style1;
    }

    @Override
    public void a(BaseViewHolder baseViewHolder, SettingBean settingBean, int i) {
        baseViewHolder.a(R.id.tv_title, settingBean.title);
        // canClick is passed on every bind, true or false, not only for clickable rows.
        baseViewHolder.b(R.id.iv_next, settingBean.canClick);
        baseViewHolder.a(R.id.tv_desc, settingBean.desc);
    }
}
