/*
 * Binds each worker entry to a row with its type name and a marker dot that is visible only when
 * choose is true. When choose is false the dot keeps its space.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.UserInfo;

public class MyElectricianTypeAdapter extends BaseQuickAdapter<UserInfo.Worker, BaseViewHolder> {
    public MyElectricianTypeAdapter() {
        super(R.layout.item_my_electrician_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo.Worker item) {
        helper.setText(R.id.tv_electrician_type_name, item.typeName);
        helper.setVisible(R.id.iv_point, item.choose);
    }
}
