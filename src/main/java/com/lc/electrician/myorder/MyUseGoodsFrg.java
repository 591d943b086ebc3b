/*
 * Shows the user's goods in one list with no paging. The list is loaded once when the view is set
 * up, and a "no data" empty view appears only after a load returns nothing.
 */
package com.lc.electrician.myorder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.MyUseGoodsAdapter;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.MyUseGoodsRes;

/**
 * 我的商品页面
 */
public class MyUseGoodsFrg extends AppBaseFrg {

    private RecyclerView goodsList;
    private MyUseGoodsAdapter goodsAdapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleResWithBack(R.string.my_use_goods_title, true);
        goodsList = findView(R.id.rv_goods_list);
        goodsList.setLayoutManager(new LinearLayoutManager(context));

        View emptyView = View.inflate(context, R.layout.view_empty, null);
        TextView emptyTip = emptyView.findViewById(R.id.tv_tip);
        emptyTip.setText(R.string.data_null);
        goodsAdapter = new MyUseGoodsAdapter();
        goodsAdapter.setEmptyView(emptyView);
        // The empty view stays off until a response arrives, so it does not show while the first
        // load is running.
        goodsAdapter.isUseEmpty(false);
        goodsAdapter.setEnableLoadMore(false);
        goodsList.setAdapter(goodsAdapter);

        loadGoods();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_use_goods;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }


    private void loadGoods() {
        showState(loadingState);

        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.MY_GOODS_URL;
        HttpHelper.getInstance().postAsync(getContext(), req, new ResponseCallback<MyUseGoodsRes>() {
            @Override
            public void onSuccess(MyUseGoodsRes response) {
                hideLoading();
                // A null response or an empty goods list turns on the empty view and clears the
                // data.
                if (response != null && ListUtils.size(response.data.goods) > 0) {
                    goodsAdapter.setNewData(response.data.goods);
                } else {
                    goodsAdapter.isUseEmpty(true);
                    goodsAdapter.setNewData(null);
                }
            }

            @Override
            public void onError(int code, Object error) {
                // On error only the loading state is hidden. The list keeps its current contents
                // and the empty view stays off.
                hideLoading();
            }
        });
    }
}
