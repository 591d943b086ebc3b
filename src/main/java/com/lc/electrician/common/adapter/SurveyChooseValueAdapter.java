/*
 * Shows each survey choice with a selected or unselected icon taken from its choose flag, and uses
 * the value's toString() as the label. A caller has to rebind the row after changing choose.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.AppCfgRes;

public class SurveyChooseValueAdapter extends BaseQuickAdapter<AppCfgRes.ChooseValue, BaseViewHolder> {

    public SurveyChooseValueAdapter() {
        super(R.layout.item_survey_choose_value);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppCfgRes.ChooseValue item) {
        helper.setImageResource(R.id.iv_choose_value, item.choose ? R.mipmap.icon_choose_value_selected : R.mipmap.icon_choose_value_unselect);

        helper.setText(R.id.tv_value_tip, item.toString());
    }
}
