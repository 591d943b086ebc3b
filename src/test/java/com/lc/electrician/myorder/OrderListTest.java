package com.lc.electrician.myorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.myorder.baodian.MyOrderBaoDianDetailAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class OrderListTest extends MyOrderTestBase {

    private long calls(String path) {
        return server.calls().stream().filter(path::equals).count();
    }

    @Test
    public void tabsListTheFirstTypesOrdersPageByPageAndACardOpensItsDetail() {
        MainV2Act main = openOrdersTab();
        @SuppressWarnings("unchecked")
        List<UserInfo.Worker> types = ((BaseQuickAdapter<UserInfo.Worker, ?>) ((RecyclerView) main.findViewById(R.id.rv_worker_type)).getAdapter()).getData();
        assertEquals(7, types.size());
        assertEquals("电工维修", types.get(0).typeName);
        assertTrue(types.get(0).choose);
        ViewPager pager = main.findViewById(R.id.order_view_pager);
        assertEquals("全部 进行中 已完成 已取消", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1)
                + " " + pager.getAdapter().getPageTitle(2) + " " + pager.getAdapter().getPageTitle(3));

        OrderListFrg all = pages(main).get(0), doing = pages(main).get(1);
        assertEquals(7, cards(all).size());
        assertEquals(5, cards(doing).size()); // order_status 1 only
        assertEquals(2, calls("user/orders"));

        list(all).scrollToPosition(7); // the load-more row asks for page 2, which is empty
        idleUntil(() -> calls("user/orders") == 3);
        idleUntil(() -> list(all).findViewHolderForAdapterPosition(7) != null);
        View loadMore = list(all).findViewHolderForAdapterPosition(7).itemView;
        idleUntil(() -> ((ViewGroup) loadMore).getChildAt(2).getVisibility() == View.VISIBLE); // 没有更多数据
        assertEquals(7, cards(all).size());

        ((SmartRefreshLayout) all.getView().findViewById(R.id.smart_refresh_layout)).autoRefresh(); // pull to refresh: page 1 again
        idleUntil(() -> calls("user/orders") >= 4); // then, still at the bottom, page 2 once more
        advance(1000);
        assertEquals(7, cards(all).size());

        tapCard(all, "1005");
        Intent detail = awaitStarted(MyOrderDetailAct.class);
        assertTrue(detail.getExtras().toString().contains("1005"));
    }

    @Test
    public void choosingAnotherTypeReloadsTheOpenListsWithItsOrders() {
        MainV2Act main = openOrdersTab();
        RecyclerView types = main.findViewById(R.id.rv_worker_type);
        types.findViewHolderForAdapterPosition(1).itemView.performClick(); // 保电
        idleUntil(() -> pages(main).stream().allMatch(p -> cards(p).size() > 0 && cards(p).get(0).type_id == 50));
        assertEquals(5, cards(pages(main).get(0)).size());
        assertEquals(4, cards(pages(main).get(1)).size());
        assertTrue(calls("baodian/orders") >= 2);

        tapCard(pages(main).get(0), "5003");
        Intent detail = awaitStarted(MyOrderBaoDianDetailAct.class);
        assertTrue(detail.getExtras().toString().contains("5003"));
    }

    /** Logging in again finds the types cached: they arrive twice, the tabs are set twice, and the pages stay. */
    @Test
    public void aSecondLoginKeepsEachPageAndItsSingleRequest() {
        openOrdersTab();
        MainV2Act again = openOrdersTab();
        advance(1000);
        List<OrderListFrg> pages = pages(again);
        assertEquals(2, home(again).getChildFragmentManager().getFragments().size());
        assertEquals(4, calls("user/orders")); // two per login
        ViewPager pager = again.findViewById(R.id.order_view_pager);
        assertSame(pages.get(0).getView().getParent(), pager);
        assertEquals(Collections.nCopies(2, "1"), List.of(pages.get(0).typeId, pages.get(1).typeId));
    }
}
