/*
 * Shows orders in a multi-type list whose view type is the order's raw type_id, drawn by the seven
 * registered order providers, each selected by the view type it declares. After the provider binds
 * a row, convert shows a top line only above the first row.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;

public class OrderListAdapter extends MultipleItemRvAdapter<GrabBean, BaseViewHolder> {

    public OrderListAdapter() {
        super(null);
        finishInitialize();
    }

    @Override
    protected int getViewType(GrabBean entity) {
         // The type_id is passed through unchanged, so it has to equal one of the registered
         // providers' view types.
         return entity.type_id;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new PaidOrderAdapter());
        mProviderDelegate.registerProvider(new ServiceOrderAdapter());
        mProviderDelegate.registerProvider(new ProcessingOrderAdapter());
        mProviderDelegate.registerProvider(new ServicedOrderAdapter());
        mProviderDelegate.registerProvider(new CancelledOrderAdapter());
        mProviderDelegate.registerProvider(new CompletedOrderAdapter());
        mProviderDelegate.registerProvider(new YeKuoOrderAdapter());
    }

    @Override
    protected void convert(BaseViewHolder helper, GrabBean item) {
        super.convert(helper, item);
        // setGone shows the view only when the condition is true, so v_top_line is visible at
        // position 0 and GONE on every other row.
        helper.setGone(R.id.v_top_line, helper.getAdapterPosition() == 0);
    }
}
