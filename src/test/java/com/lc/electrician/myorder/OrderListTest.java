/*
 * Drives the orders tab of the main screen against the fake server: the worker-type strip on top,
 * the four status pages in a view pager, paging and refreshing one page, switching the type, and
 * logging in twice. Every test starts from openOrdersTab and then counts server calls by path, so
 * a figure like two "user/orders" calls means each created page loaded its first page exactly
 * once. Cards are read straight from each page's adapter, and a tap on a card is judged by the
 * intent of the detail activity it starts.
 */
package com.lc.electrician.myorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.myorder.baodian.MyOrderBaoDianDetailAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;

import java.util.List;

public class OrderListTest extends MyOrderTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void tabsListTheFirstTypesOrdersPageByPageAndACardOpensItsDetail() {
        MainV2Act main = openOrdersTab();
        // The strip's adapter holds the Worker list itself; the first entry comes chosen, and its
        // type decides what every page asks the server for.
        List<UserInfo.Worker> types = ((BaseQuickAdapter<UserInfo.Worker, ?>) ((RecyclerView) main.findViewById(R.id.rv_worker_type)).getAdapter()).getData();
        assertEquals(7, types.size());
        assertEquals("电工维修", types.get(0).typeName);
        assertTrue(types.get(0).choose);
        PagerAdapter tabs = ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.order_view_pager)).getAdapter();
        assertEquals(4, tabs.getCount());
        assertEquals("全部已取消", "" + tabs.getPageTitle(0) + tabs.getPageTitle(3));

        // With the pager's default off-screen limit only the first two pages exist, which is why
        // opening the tab costs exactly two page-1 requests.
        OrderListFrg all = pages(main).get(0);
        assertEquals(7, cards(all).size());
        assertEquals(5, cards(pages(main).get(1)).size()); // 进行中: order_status 1 only
        assertEquals(2, calls("user/orders"));

        // Position 7 is the row just after the seven cards, so scrolling there binds the load-more
        // row and sends the third request.
        list(all).scrollToPosition(7); // the load-more row asks for page 2, which is empty
        // Both conditions are needed: the request may be answered before the row has a bound
        // holder to inspect.
        idleUntil(() -> calls("user/orders") == 3 && list(all).findViewHolderForAdapterPosition(7) != null);
        // the row is looked up each time: the empty answer rebinds it in a holder of its own
        idleUntil(() -> {
            RecyclerView.ViewHolder loadMore = list(all).findViewHolderForAdapterPosition(7);
            return loadMore != null && ((ViewGroup) loadMore.itemView).getChildAt(2).getVisibility() == View.VISIBLE; // 没有更多数据
        });
        assertEquals(7, cards(all).size());

        ((SmartRefreshLayout) all.getView().findViewById(R.id.smart_refresh_layout)).autoRefresh(); // pull to refresh: page 1
        idleUntil(() -> calls("user/orders") >= 4); // (then, still at the bottom, page 2 once more)
        // Lets the refresh and the repeated page-2 request run out; the count stays 7 because page
        // 1 returns the same orders and page 2 adds none.
        advance(1000);
        assertEquals(7, cards(all).size());

        // tapCard finds the card by its order id, so the extras of the started detail activity
        // must carry that id.
        tapCard(all, "1005");
        assertTrue(awaitStarted(MyOrderDetailAct.class).getExtras().toString().contains("1005"));
    }

    @Test
    public void choosingAnotherTypeReloadsTheOpenListsWithItsOrders() {
        MainV2Act main = openOrdersTab();
        ((RecyclerView) main.findViewById(R.id.rv_worker_type)).findViewHolderForAdapterPosition(1).itemView.performClick(); // 保电
        // The first card's type_id is the sign that a page has reloaded: each page still shows
        // type-1 orders until its new answer arrives.
        idleUntil(() -> pages(main).stream().allMatch(p -> cards(p).size() > 0 && cards(p).get(0).type_id == 50));
        assertEquals(5, cards(pages(main).get(0)).size());
        assertEquals(4, cards(pages(main).get(1)).size());
        assertTrue(calls("baodian/orders") >= 2); // pages of earlier tests in this run hear the broadcast too

        tapCard(pages(main).get(0), "5003");
        assertTrue(awaitStarted(MyOrderBaoDianDetailAct.class).getExtras().toString().contains("5003"));
    }

    /** Logging in again finds the types cached: they arrive twice, the tabs are set twice, and the pages stay. */
    @Test
    public void aSecondLoginKeepsEachPageAndItsSingleRequest() {
        openOrdersTab();
        MainV2Act again = openOrdersTab();
        advance(1000);
        // Two child fragments after the second login mean the pager kept its pages when the tabs
        // were set again, rather than adding a second set.
        assertEquals(2, home(again).getChildFragmentManager().getFragments().size());
        assertEquals(4, calls("user/orders")); // two per login
        // Both kept pages still list the first type, type 1, the same as after the first login.
        assertEquals("1 1", pages(again).get(0).typeId + " " + pages(again).get(1).typeId);
        assertTrue(((RecyclerView) again.findViewById(R.id.rv_worker_type)).getAdapter().getItemCount() == 7);
    }
}
