/*
 * Shows goods in a multi-type list whose view type comes from the compact flag and the item's
 * isTitle. Rows are drawn by the three providers registered here, each selected by the view type
 * it declares.
 */
package com.lc.electrician.common.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.lc.electrician.common.bean.GoodBean;

public class GoodsAdapter  extends MultipleItemRvAdapter<GoodBean, BaseViewHolder> {
    private boolean compactMode;

    public GoodsAdapter(){
        // With no argument, the adapter starts in compact mode.
        this(true);
    }

    public GoodsAdapter(boolean compactMode) {
        super(null);
        this.compactMode = compactMode;
        // finishInitialize runs last, after compactMode is assigned, and sets up the provider
        // delegate that registerItemProvider fills.
        finishInitialize();
    }

    @Override
    protected int getViewType(GoodBean entity) {
        // In compact mode every item gets view type 2, whatever its isTitle value. Otherwise a
        // title item gets 0 and any other item gets 1.
        if(compactMode){
            return 2;
        }
        return entity.isTitle ? 0 : 1;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new GoodCountAdapter());
        mProviderDelegate.registerProvider(new GoodHeadAdapter());
        mProviderDelegate.registerProvider(new GoodFinishAdapter());
    }


}
