/*
 * Binds each electrician type to a row that shows its name and a selection icon. The icon depends
 * on the item's isClick flag, so a caller that changes the flag must refresh the row for the icon
 * to change.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.ElectricianTypeRes;

public class ElectricianTypeAdapter extends BaseQuickAdapter<ElectricianTypeRes.ElectricianType, BaseViewHolder> {


    public ElectricianTypeAdapter() {
        super(R.layout.item_electrician_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElectricianTypeRes.ElectricianType item) {
        helper.setText(R.id.tv_electrician_type, item.name);
        // A selected item (isClick true) gets the selected choose icon and any other item gets the
        // unselected one, so a recycled row never keeps the previous item's icon.
        helper.setImageResource(R.id.iv_select, item.isClick ? R.drawable.icon_choose_pic_selected : R.drawable.icon_choose_pic_unselect);
    }
}
