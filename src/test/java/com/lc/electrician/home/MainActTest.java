/*
 * Exercises the older MainAct home screen, built directly with Robolectric once a user is logged
 * in. The header's order total must match the seed file. A grab from its list moves the order to
 * worker 1001, and a refused grab leaves polling running. The my-orders and my-goods links open
 * FragmentSingleAct with the right fragment, logout ends the session, and a worker with no goods
 * sees the no-data text. Helpers wait for the header to load, count seeded orders per worker and
 * open the goods screen.
 */
package com.lc.electrician.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lc.baselib.base.FragmentSingleAct;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.GrabsListAdapter;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.login.LoginAct;
import com.lc.electrician.myorder.MyOrderHomePageFrg;
import com.lc.electrician.myorder.MyUseGoodsFrg;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class MainActTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The older home screen, started directly once a user is stored; its header has loaded. */
    private static MainAct home() {
        MainAct home = Robolectric.buildActivity(MainAct.class).setup().get();
        // The header fills asynchronously, so the wait lasts until the total-order view exists and
        // has text.
        idleUntil(() -> home.findViewById(R.id.tv_total_order) != null && !text(home, R.id.tv_total_order).isEmpty());
        return home;
    }

    /**
     * Parses seed.json from the test classpath and counts the orders whose worker_id equals
     * workerId; orders without a worker_id count as zero.
     */
    private static long seededOrdersOf(int workerId) {
        JsonElement seed = JsonParser.parseReader(new InputStreamReader(
                MainActTest.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8));
        long n = 0;
        for (JsonElement o : seed.getAsJsonObject().getAsJsonArray("orders")) {
            n += o.getAsJsonObject().has("worker_id") && o.getAsJsonObject().get("worker_id").getAsInt() == workerId ? 1 : 0;
        }
        return n;
    }

    private FragmentActivity openGoods(MainAct home) {
        home.findViewById(R.id.ll_my_goods).performClick();
        android.content.Intent goods = awaitStarted(FragmentSingleAct.class);
        // FragmentSingleAct hosts the fragment whose class name it receives in this extra.
        assertEquals(MyUseGoodsFrg.class.getName(), goods.getStringExtra("fragment_class_name"));
        FragmentActivity act = launch(goods);
        // The goods screen is recognised by its title text appearing anywhere in the window.
        assertNotNull(findText(act.getWindow().getDecorView(), "我的商品"));
        return act;
    }

    @Test
    public void headerShowsStatisticsAndARowIsGrabbed() {
        logIn();
        MainAct home = home();
        assertEquals(seededOrdersOf(1001) + "单", text(home, R.id.tv_total_order));
        assertFalse(text(home, R.id.tv_total_cash).isEmpty());

        RecyclerView list = home.findViewById(R.id.rv_main_content);
        GrabsListAdapter adapter = (GrabsListAdapter) list.getAdapter();
        // Adapter positions include header views, so the first data row sits at
        // getHeaderLayoutCount(). Waiting for its view holder ensures the row is laid out and can
        // be clicked.
        idleUntil(() -> !adapter.getData().isEmpty() && list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()) != null);
        // Data index 0 is the item shown in that first row, saved so the grab can be checked on
        // the server.
        GrabBean first = adapter.getItem(0);
        list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView.findViewById(R.id.tv_order_state).performClick();

        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("suc_Dialog") != null);
        assertEquals(1001, server.order(first.orderId).get("worker_id").getAsInt());
        // After a successful grab, that bean is removed from the adapter's data.
        assertFalse(adapter.getData().contains(first));
    }

    @Test
    public void aGrabTheServerRefusesKeepsTheListPolling() {
        logIn();
        MainAct home = home();
        RecyclerView list = home.findViewById(R.id.rv_main_content);
        GrabsListAdapter adapter = (GrabsListAdapter) list.getAdapter();
        idleUntil(() -> !adapter.getData().isEmpty() && list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()) != null);
        adapter.getItem(0).order_sn = "E0000"; // an order the server no longer knows
        list.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView.findViewById(R.id.tv_order_state).performClick();
        awaitAnswers();

        // As in the list test, a refused grab must not stop the 5000 ms polling.
        long asked = calls("order/grabsV2");
        advance(5000);
        awaitAnswers();
        assertTrue(calls("order/grabsV2") > asked);
    }

    @Test
    public void linksOpenMyOrdersAndMyGoodsAndLogoutEndsTheSession() {
        logIn();
        MainAct home = home();
        home.findViewById(R.id.ll_my_order).performClick();
        assertEquals(MyOrderHomePageFrg.class.getName(), awaitStarted(FragmentSingleAct.class).getStringExtra("fragment_class_name"));

        View goods = openGoods(home).findViewById(R.id.rv_goods_list);
        idleUntil(() -> findText(goods, "7kW交流充电桩") != null);
        // The row is the parent of the name text, and its price and count views are read from it.
        View row = (View) findText(goods, "7kW交流充电桩").getParent();
        assertEquals("¥2,600.00", text(row, R.id.tv_good_price));
        assertEquals("x4", text(row, R.id.tv_good_num));

        home.findViewById(R.id.tv_logout).performClick();
        // Logout first shows a confirmation dialog tagged logout, and its second button confirms.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("logout") != null);
        ((TowButtonDialog) home.getSupportFragmentManager().findFragmentByTag("logout")).getDialog()
                .findViewById(R.id.dialog_button2).performClick();
        awaitStarted(LoginAct.class);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void myGoodsOfAWorkerWithoutGoodsSaysNoData() {
        // Logs in as a second seeded worker who has no goods.
        logIn("13800000002", WORKER_PASSWORD);

        View goods = openGoods(home()).findViewById(R.id.rv_goods_list);
        idleUntil(() -> findText(goods, "暂无数据") != null);
        assertNotNull(findText(goods, "暂无数据"));
    }
}
