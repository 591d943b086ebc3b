/*
 * Shared setup for tests of the 订单 tab and the order screens it opens. It finds the tab's
 * MyOrderHomePageFrg and its OrderListFrg pages, sorted by orderType. The GrabBean cards are read
 * from each page's BaseQuickAdapter. tapCard scrolls to an order's card and clicks it once bound,
 * and openOrder combines logging in, opening the tab and launching the started screen.
 * LocationReporter.instance is nulled before each test, and tap clears ClickUtils' static click
 * time so a quick second tap is not dropped.
 */
package com.lc.electrician.myorder;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.ClickUtils;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.report.LocationReporter;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The 订单 tab of the app's main screen, and the order screens it opens. */
public abstract class MyOrderTestBase extends AppTestBase {
    /** Order 1004 (教工路77号), and a fix a little way off. */
    protected static final double ORDER_LAT = 30.2701, ORDER_LNG = 120.1580, FIX_LAT = 30.2600, FIX_LNG = 120.1400;

    @Before
    public void freshReporter() {
        LocationReporter.instance = null; // a singleton: no pending orders from an earlier test
    }

    /** Logs in and opens the 订单 tab; returns once the open pages show their orders. */
    protected MainV2Act openOrdersTab() {
        MainV2Act main = logIn();
        main.findViewById(R.id.rb_tab2).performClick();
        // Waits until at least two pages have views and every one of them shows at least one card;
        // a page with no orders would keep this waiting.
        idleUntil(() -> pages(main).size() >= 2 && pages(main).stream().allMatch(p -> cards(p).size() > 0));
        return main;
    }

    protected static MyOrderHomePageFrg home(FragmentActivity act) {
        // Returns the first 订单 fragment found, failing the test with an AssertionError if the tab
        // was never opened.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) if (f instanceof MyOrderHomePageFrg) return (MyOrderHomePageFrg) f;
        throw new AssertionError("no 订单 tab");
    }

    /** The order pages that have a view, in tab order. */
    protected static List<OrderListFrg> pages(FragmentActivity act) {
        List<OrderListFrg> pages = new ArrayList<>();
        for (Fragment f : home(act).getChildFragmentManager().getFragments()) {
            if (f instanceof OrderListFrg && f.getView() != null) pages.add((OrderListFrg) f);
        }
        // Sorting by orderType gives tab order regardless of the order the child manager lists
        // them.
        pages.sort((a, b) -> a.orderType - b.orderType);
        return pages;
    }

    protected static RecyclerView list(OrderListFrg page) {
        return page.getView().findViewById(R.id.rv_order_list);
    }

    @SuppressWarnings("unchecked")
    protected static List<GrabBean> cards(OrderListFrg page) {
        return ((BaseQuickAdapter<GrabBean, ?>) list(page).getAdapter()).getData();
    }

    protected static void tapCard(OrderListFrg page, String orderId) {
        // Linear search by orderId; an id not in the list runs past the end and throws
        // IndexOutOfBoundsException.
        int at = 0;
        while (!cards(page).get(at).orderId.equals(orderId)) at++;
        final int pos = at;
        list(page).scrollToPosition(pos);
        // Scrolling only requests a layout, so the test waits until the card's ViewHolder is bound
        // before clicking it.
        idleUntil(() -> list(page).findViewHolderForAdapterPosition(pos) != null);
        list(page).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Taps the order's card on the 订单 tab's first page (全部) and opens the screen the app starts. */
    protected <T extends Activity> T openOrder(String orderId, Class<T> screen) {
        tapCard(pages(openOrdersTab()).get(0), orderId);
        return launch(awaitStarted(screen));
    }

    /** A user's tap: the screens drop a tap that comes within 2 s (wall clock) of another. */
    protected static void tap(View view) {
        try {
            // ClickUtils keeps the last click time in a static field; setting it to 0 makes the
            // next click look far from any earlier one.
            Field last = ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }
}
