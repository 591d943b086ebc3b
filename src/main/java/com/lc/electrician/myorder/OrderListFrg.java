/*
 * Lists the orders of one status (orderType) for one worker type (typeId), both read from the
 * arguments written by newInstance. requestOrders picks the endpoint from typeId and sends
 * order_status and page. It either replaces the list (reset) or appends to it. Pull-to-refresh
 * calls it with reset true, and the adapter's load-more calls it with reset false. A local
 * "ele_type_change_broadcast" swaps typeId, clears the list and triggers a refresh. Tapping a row
 * or its detail button opens a detail screen chosen by the order's type_id.
 */
package com.lc.electrician.myorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.BaseFrg;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.OrderListAdapter;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.bean.OrderListReq;
import com.lc.electrician.common.bean.OrderListRes;
import com.lc.electrician.myorder.baodian.MyOrderBaoDianDetailAct;
import com.lc.electrician.myorder.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;
import com.lc.electrician.myorder.examination.MyOrderEleExaminationDetailAct;
import com.lc.electrician.myorder.install.MyOrderEleInstallDetailAct;
import com.lc.electrician.myorder.lease.MyOrderLeaseDetailAct;
import com.lc.electrician.myorder.yekuo.MyOrderEleYeKuoDetailAct;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 我的订单列表
 */
public class OrderListFrg extends BaseFrg implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, OnRefreshListener {

    /**
     * Next page to request, counted from 1. It is reset to 1 by a reset request and goes up by one
     * only after a page that returned orders.
     */
    private int pageNo = 1;
    public int orderType;
    /**
     * Endpoint selector. It is replaced whenever the type-change broadcast arrives.
     */
    public String typeId;
    private OrderListAdapter orderAdapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView orderRecyclerView;

    public static OrderListFrg newInstance(BundleParamsBean params) {
        OrderListFrg frg = new OrderListFrg();
        Bundle args = new Bundle();
        // The params travel as their string form under "json_params", and initView reads them back
        // with getParamsBean.
        args.putString("json_params", params.toString());
        frg.setArguments(args);
        return frg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_order_list;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        BundleParamsBean params = BundleParamsBean.getParamsBean(getArguments());
        // Without params there is nothing to list, so the host activity is closed.
        if (params == null) {
            getActivity().finish();
            return;
        }
        refreshLayout = findView(R.id.smart_refresh_layout);
        // The refresh layout's own load-more is off. Paging comes from the adapter's load-more
        // listener set below.
        refreshLayout.setEnableLoadMore(false);
        orderRecyclerView = findView(R.id.rv_order_list);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        orderType = params.getIntParam("orderType");
        typeId = params.getStrParam("typeId");
        orderAdapter = new OrderListAdapter();
        orderAdapter.setEmptyView(R.layout.view_empty, orderRecyclerView);
        // The empty view is enabled only once a request finds no orders, so it does not show
        // during the first load.
        orderAdapter.isUseEmpty(false);
        orderRecyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnLoadMoreListener(this, orderRecyclerView);
        orderAdapter.setOnItemClickListener(this);
        orderAdapter.setOnItemChildClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The first load shows the full loading state and starts from page 1.
        requestOrders(true, true);

        IntentFilter watchFilter = new IntentFilter();
        watchFilter.addAction("ele_type_change_broadcast");
        // Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(typeChangeReceiver, watchFilter);
    }

    /**
     * showLoading controls the full-screen loading state. reset starts again from page 1 and
     * replaces the list instead of appending to it.
     */
    private void requestOrders(final boolean showLoading, final boolean reset) {
        OrderListReq req = new OrderListReq();
        req.addParam("order_status", orderType);
        // typeId picks the endpoint. Any value not listed, including null, has no list: it shows the empty page.
        if (TextUtils.equals(typeId, "1")) {
            req.targetUrl = ApiUrls.USER_ORDERS_URL;
        } else if (TextUtils.equals(typeId, "50")) {//报电
            req.targetUrl = ApiUrls.BAODIAN_ORDERS_URL;
        } else if (TextUtils.equals(typeId, "53")) {
            req.targetUrl = ApiUrls.CHARGE_ORDERS_URL;
        } else if (TextUtils.equals(typeId, "54")) {//电力检修
            req.targetUrl = ApiUrls.CHECKS_ORDERS_URL;
        } else if (TextUtils.equals(typeId, "99")) {//代运维
            req.targetUrl = ApiUrls.YEAR_ORDERS_URL;
        } else if (TextUtils.equals(typeId, "100")) {//租赁
            req.targetUrl = ApiUrls.METER_ORDERS_URL;
        } else if (TextUtils.equals(typeId, "52")) {//电力业扩
            req.targetUrl = ApiUrls.YEKUO_ORDERS_URL;
        } else {
            // This still ends any running pull-to-refresh and load-more before showing the empty
            // page.
            setLoadState(1);
            orderAdapter.isUseEmpty(true);
            orderAdapter.setNewData(null);
            return;
        }
        if (showLoading) {
            showState(loadingState);
        }
        // The reset happens before page is added, so a refresh always asks for page 1.
        if (reset) {
            pageNo = 1;
        }
        req.addParam("page", pageNo);
        req.showFailMsg = false;
        HttpHelper.getInstance().postAsync(getContext(), req, new ResponseCallback<OrderListRes>() {
            @Override
            public void onSuccess(OrderListRes response) {
                if (response != null && ListUtils.size(response.orders) > 0) {
                    setLoadState(1);
                    // For example, after the first page pageNo is 2, so load-more asks for page 2,
                    // and pageNo becomes 3 if that page has orders.
                    pageNo++;
                    if (reset) {
                        // Turns load-more back on for the new list, including after an earlier
                        // loadMoreEnd.
                        orderAdapter.setEnableLoadMore(true);
                        orderAdapter.setNewData(response.orders);
                    } else {
                        // Appends in place to the adapter's own list and then redraws all rows.
                        orderAdapter.getData().addAll(response.orders);
                        orderAdapter.notifyDataSetChanged();
                    }
                    if (showLoading) {
                        hideLoading();
                    }
                    return;
                }
                if (showLoading) {
                    hideLoading();
                }
                if (!reset) {//分页加载，没有数据，提示结束
                    setLoadState(2);
                } else {//显示空页面
                    setLoadState(1);
                    orderAdapter.isUseEmpty(true);
                    orderAdapter.setNewData(null);
                }
            }

            @Override
            public void onError(int code, Object error) {
                if (showLoading) {
                    hideLoading();
                }
                // pageNo is left unchanged, so the next load-more asks for the same page again.
                setLoadState(0);
            }
        });
    }

    /**
     * The pull-to-refresh animation is always finished first. Then 1 marks load-more as complete,
     * 2 as ended with no more pages, and 0 as failed. Any other value only ends the refresh.
     */
    protected void setLoadState(int loadState) {
        refreshLayout.finishRefresh();
        if (loadState == 1) {
            orderAdapter.loadMoreComplete();
        } else if (loadState == 2) {
            orderAdapter.loadMoreEnd();
        } else if (loadState == 0) {
            orderAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        requestOrders(false, true);
    }

    @Override
    public void onLoadMoreRequested() {
        requestOrders(false, false);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        GrabBean item = orderAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // Only the detail button opens the order. Other child views do nothing here.
        if (id == R.id.tv_go_grab_detail) {
            openDetail(item);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GrabBean item = orderAdapter.getItem(position);
        if (item == null) {
            return;
        }
        openDetail(item);
    }

    /**
     * type_id is mapped to a detail screen using the same ids that requestOrders maps to
     * endpoints. An unlisted type_id opens nothing. The screen receives only the orderId.
     */
    private void openDetail(GrabBean item) {
        Class nextAct = null;
        if (item.type_id == 1) {
            nextAct = MyOrderDetailAct.class;
        } else if (item.type_id == 50) {//报电
            nextAct = MyOrderBaoDianDetailAct.class;
        } else if (item.type_id == 53) {
            nextAct = MyOrderEleInstallDetailAct.class;
        } else if (item.type_id == 54) {//电力检修
            nextAct = MyOrderEleExaminationDetailAct.class;
        } else if (item.type_id == 99) {
            nextAct = MyOrderDaiYunWeiDetailAct.class;
        } else if (item.type_id == 100) {//租赁
            nextAct = MyOrderLeaseDetailAct.class;
        } else if (item.type_id == 52) {//电力业扩
            nextAct = MyOrderEleYeKuoDetailAct.class;
        }
        if (nextAct == null) {
            return;
        }
        BundleParamsBean params = new BundleParamsBean();
        params.addParam("orderId", item.orderId);
        ActivityStarter.start(context, nextAct, params);
    }

    private final BroadcastReceiver typeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "ele_type_change_broadcast")) {
                typeId = intent.getStringExtra("typeId");
                if (orderAdapter != null) {
                    // Clearing first stops the previous type's orders from showing while the new
                    // ones load.
                    orderAdapter.setNewData(null);
                }
                if (refreshLayout != null) {
                    // autoRefresh calls onRefresh, which reloads from page 1 using the new typeId.
                    refreshLayout.autoRefresh();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (typeChangeReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(typeChangeReceiver);
        }
    }
}
