package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;

public class OrderListAdapter extends MultipleItemRvAdapter<GrabBean, BaseViewHolder> {

    public OrderListAdapter() {
        super(null);
        a();
    }

    @Override
    protected int a(GrabBean entity) {
         // The view type is the raw type_id, so items are dispatched by order type.
         return entity.type_id;
    }

    @Override
    public void u() {
        a.a(new PaidOrderAdapter());
        a.a(new ServiceOrderAdapter());
        a.a(new ProcessingOrderAdapter());
        a.a(new ServicedOrderAdapter());
        a.a(new CancelledOrderAdapter());
        a.a(new CompletedOrderAdapter());
        a.a(new YeKuoOrderAdapter());
    }

    @Override
    protected void a(BaseViewHolder helper, GrabBean item) {
        super.a(helper, item);
        // Only the row at adapter position 0 passes true for v_top_line.
        helper.a(R.id.v_top_line, helper.getAdapterPosition() == 0);
    }
}
