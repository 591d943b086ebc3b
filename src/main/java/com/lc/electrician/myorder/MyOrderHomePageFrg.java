/*
 * Shows a horizontal row of worker types above a tab strip and a pager of order lists. On resume,
 * while the pager has no pages, it fetches worker types, marks the one at selectedIndex as chosen
 * and keeps its ele_type_id in typeId, or "1" when there are none or no user is logged in. Only
 * then does it fetch the order tabs and hand them to the pager adapter. The fragment factory
 * builds each OrderListFrg from the tab's where value and the current typeId, so typeId has to be
 * set before tabs arrive. Tapping another type updates the selection and typeId and sends a local
 * "ele_type_change_broadcast" with the new id.
 */
package com.lc.electrician.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.BaseFrg;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.MyElectricianTypeAdapter;
import com.lc.electrician.common.adapter.OrderHomePageAdapter;
import com.lc.electrician.common.bean.ElectricianTypeRes;
import com.lc.electrician.common.bean.MyOrderTabBean;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.common.widget.viewpagetablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 我的订单（首页）
 */
public class MyOrderHomePageFrg extends BaseFrg implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView workerTypeView;
    private MyElectricianTypeAdapter workerTypeAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private OrderHomePageAdapter pagerAdapter;
    /**
     * Adapter position of the chosen worker type. It starts at 0 and is reset to 0 when a reloaded
     * list is shorter than it.
     */
    private int selectedIndex;
    /**
     * Type id given to pages as they are created. It comes from the chosen worker type, or is "1"
     * when no types are available.
     */
    private String typeId;

    @Override
    public void initView(Bundle savedInstanceState) {
        workerTypeView = findView(R.id.rv_worker_type);
        workerTypeView.setItemAnimator(null);
        workerTypeView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        workerTypeAdapter = new MyElectricianTypeAdapter();
        workerTypeView.setAdapter(workerTypeAdapter);
        workerTypeAdapter.setOnItemClickListener(this);

        tabLayout = findView(R.id.tab_layout);
        viewPager = findView(R.id.order_view_pager);

        // Pages are created from the tabs later set on this adapter, so the pager stays empty
        // until loadOrderTabs succeeds.
        pagerAdapter = new OrderHomePageAdapter(context, getChildFragmentManager());
        pagerAdapter.setFragmentFactory(new OrderHomePageAdapter.FragmentFactory() {
            @Override
            public Fragment createFragment(MyOrderTabBean orderTab, int position) {
                // A page takes the typeId current when it is created. Pages that already exist
                // learn of a later type change only through the broadcast sent in onItemClick.
                BundleParamsBean params = new BundleParamsBean();
                params.addParam("orderType", orderTab.where);
                params.addParam("typeId", typeId);
                return OrderListFrg.newInstance(params);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load runs only while the adapter has no pages. Coming back after tabs were set does
        // not refetch, and a load that produced no tabs is retried on the next resume.
        if (pagerAdapter != null && pagerAdapter.getCount() == 0) {
            loadWorkerTypes();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_my_order_home_page;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    private void loadWorkerTypes() {
        AppConfigManager.getInstance().getElectricianTypes(new AppConfigManager.ElectricianTypeCallback() {
            @Override
            public void onElectricianTypes(ElectricianTypeRes res) {
                ArrayList<UserInfo.Worker> data = new ArrayList<>();
                // Without a response or a logged-in user, data stays empty and the fallback id
                // below is used.
                if (res != null && UserSession.getInstance().isLoggedIn()) {
                    // The types are stored on the session user, and the row then shows whatever
                    // getWorkerList returns.
                    UserSession.getInstance().getUser().setWorkerTypeInfo(res.types);
                    data = UserSession.getInstance().getUser().getWorkerList();
                }
                if (ListUtils.size(data) > 0) {
                    // Preselect the chosen type (the first at the start) so it agrees with selectedIndex.
                    if (selectedIndex >= data.size()) {
                        selectedIndex = 0;
                    }
                    data.get(selectedIndex).choose = true;
                    typeId = data.get(selectedIndex).ele_type_id;
                    workerTypeAdapter.setNewData(data);
                } else {
                    // "1" is the id that OrderListFrg maps to its general order endpoint.
                    typeId = "1";
                }
                // Runs on both paths and only after typeId is set, so every page built from these
                // tabs gets a type id.
                loadOrderTabs();
            }

            @Override
            public void onStart() {
                showState(loadingState);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    private void loadOrderTabs() {
        AppConfigManager.getInstance().getOrderTabs(new AppConfigManager.OrderTabsCallback() {
            @Override
            public void onOrderTabs(ArrayList<MyOrderTabBean> orderTabs) {
                // A null or empty tab list leaves the pager empty, which makes onResume try the
                // whole load again.
                if (ListUtils.size(orderTabs) > 0) {
                    pagerAdapter.setTabs(orderTabs);
                    tabLayout.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
                showState(loadingState);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Taps on the already chosen type are ignored. Otherwise the choose flag moves from the old
     * item to the tapped one. For example, with selectedIndex 0 and a tap at 2, item 0 loses the
     * flag, item 2 gains it, selectedIndex becomes 2 and typeId becomes item 2's ele_type_id.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserInfo.Worker item = workerTypeAdapter.getItem(position);
        if (selectedIndex == position) {
            return;
        }
        workerTypeAdapter.getItem(selectedIndex).choose = false;
        workerTypeAdapter.getItem(position).choose = true;
        selectedIndex = position;
        typeId = item.ele_type_id;
        // Two items changed, so the whole row is redrawn.
        workerTypeAdapter.notifyDataSetChanged();

        // Open list pages receive the new id through this local broadcast, and each reloads for
        // that type.
        Intent intent = new Intent("ele_type_change_broadcast");
        intent.putExtra("typeId", item.ele_type_id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
