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
        a();
    }


    @Override
    protected int a(SettingBean entity) {
        if (entity.style == 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void u() {
        a.a(new SettingAdapter());
    }

    @Override
    protected void a(BaseViewHolder helper, SettingBean item) {
        // The base binding runs first; the v_line visibility is set after it.
        super.a(helper, item);
        helper.a(R.id.v_line, helper.getAdapterPosition() != ListUtils.size(j()) - 1);
    }
}
