/*
 * Takes the ordinary repair order, type 1, through the bottom buttons one step at a time: booking
 * a time, departing, arriving, choosing fees, starting and finishing work, and changing fees
 * afterwards. Small helpers wait for dialogs by tag before tapping them, find goods rows by name
 * in a list's adapter data, and scroll a row into view before tapping its +/- buttons. Each step
 * is checked on the screen, in the order stored by the fake server, and through call counts,
 * including the location reports sent while the worker is on the way. The last two tests cover a
 * cancelled order without a booked time and departing without a location fix.
 */
package com.lc.electrician.myorder.elec;

import static com.lc.electrician.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.lc.electrician.common.bean.GoodBean;
import com.lc.electrician.myorder.MyOrderTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** The ordinary repair order (type 1), step by step as the bottom buttons offer. */
public class MyOrderDetailTest extends MyOrderTestBase {
    /**
     * Set by each test before any helper runs; every helper reads the screen from it.
     */
    private MyOrderDetailAct act;

    /**
     * The dialog fragment and its dialog are created after the tap, so both waits are needed
     * before the button can be clicked.
     */
    private void press(String tag, int button) {
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().findViewById(button) != null);
        dialog.getDialog().findViewById(button).performClick();
    }

    /** Taps the button and confirms in the dialog it asks. */
    private void confirm(int button) {
        tap(act.findViewById(button));
        press("opera_dialog", dialog_button2);
    }

    private void waitFor(int id, String text) {
        idleUntil(() -> text(act, id).equals(text));
    }

    private int opera(String orderId) {
        return server.order(orderId).get("opera_status").getAsInt();
    }

    @SuppressWarnings("unchecked")
    private GoodBean row(int list, String name) {
        List<GoodBean> rows = ((BaseQuickAdapter<GoodBean, ?>) ((RecyclerView) act.findViewById(list)).getAdapter()).getData();
        return rows.stream().filter(g -> name.equals(g.goods_name)).findFirst()
                .orElseThrow(() -> new AssertionError(name + " not in " + rows.stream().map(g -> g.goods_name).collect(Collectors.toList())));
    }

    /** Taps the +/- of a catalogue row in the fee chooser. */
    private void count(String goods, int button, int times) {
        RecyclerView list = act.findViewById(rv_choose_service_goods);
        // The position comes from the data so the row can be scrolled into view and its holder
        // waited for before any tap.
        int pos = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().indexOf(row(rv_choose_service_goods, goods));
        list.scrollToPosition(pos);
        idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        for (int i = 0; i < times; i++) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(button).performClick();
    }

    /** The first custom fee row (in the chooser's footer), added first when asked. */
    private View feeRow(boolean add) {
        RecyclerView list = act.findViewById(rv_choose_service_goods);
        // The custom fee rows live in the list's footer, the last adapter item, which is bound
        // only once scrolled to.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> act.findViewById(iv_add_custom_goods) != null);
        if (add) act.findViewById(iv_add_custom_goods).performClick();
        return ((LinearLayout) act.findViewById(ll_add_custom_goods_content)).getChildAt(0);
    }

    @Test
    public void bookDepartAndArriveWithTheFixReportedOnTheWay() {
        setFix(FIX_LAT, FIX_LNG);
        act = openOrder("1003", MyOrderDetailAct.class);
        waitFor(tv_order_state, "待预约");
        assertEquals("确认预约时间", text(act, tv_order_electrician_opera));
        assertEquals(server.order("1003").get("mobile").getAsString(), text(act, tv_customer_mobile));
        tap(act.findViewById(tv_order_electrician_opera));
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("choose_date") != null);
        View wheels = ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("choose_date")).requireView().findViewById(datepicker);
        ((NumberPicker) ((ViewGroup) wheels).getChildAt(0)).setValue(1); // tomorrow: the offered time may be due this minute
        press("choose_date", dialog_yes_or_no_ok);
        waitFor(tv_order_state, "待出发");
        assertEquals("确认出发", text(act, tv_order_electrician_opera));
        // The time shown on screen must be the one the server stored as book_date.
        assertEquals(text(act, tv_order_service_time), server.order("1003").get("book_date").getAsString());

        confirm(tv_order_electrician_opera);
        waitFor(tv_order_state, "已出发");
        assertEquals("确认到达", text(act, tv_order_electrician_opera));
        assertEquals(4, opera("1003"));
        // One report goes out at departure and the next after two minutes, so advancing two
        // minutes must give exactly two.
        idleUntil(() -> calls("user/upload_lnglat") == 1); // at once, then every 2 minutes
        advance(2 * 60 * 1000);
        idleUntil(() -> calls("user/upload_lnglat") == 2);
        // The stored position is written longitude first, then latitude.
        assertEquals(FIX_LNG + "," + FIX_LAT, server.order("1003").get("worker_lnglat").getAsString());

        confirm(tv_order_electrician_opera);
        waitFor(tv_order_state, "已到达");
        assertEquals("费用选择", text(act, tv_order_electrician_opera));
        assertEquals(5, opera("1003"));
        // Five more minutes would give two more reports if reporting were still running.
        advance(5 * 60 * 1000);
        // Real time, because requests already in flight are answered on their own threads.
        long end = System.currentTimeMillis() + 1000; // calls in flight answer meanwhile
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(2, calls("user/upload_lnglat")); // reporting stopped on arrival
    }

    @Test
    public void chooseFeesThenStartAndFinishTheWork() {
        act = openOrder("1005", MyOrderDetailAct.class);
        waitFor(tv_order_electrician_opera, "费用选择");
        tap(act.findViewById(tv_order_electrician_opera));
        idleUntil(() -> act.findViewById(ll_choose_goods).getVisibility() == View.VISIBLE);
        // The home-visit fee comes chosen with a count of 1 before anything is tapped.
        assertEquals(1, row(rv_choose_service_goods, "上门服务费").num);
        count("插座更换", iv_add, 2);
        View fee = feeRow(true);
        type(fee, et_custom_goods_title, "开关面板");
        type(fee, et_custom_goods_money, "20");
        fee.findViewById(et_custom_goods_type).performClick();
        press("goods_type_dialog", tv_good_type_f); // 服务费
        assertEquals("¥100.00", text(act, tv_choose_goods_price));

        // An empty account number is refused before any request is sent, as the zero call count
        // shows.
        type(act.getWindow().getDecorView(), et_elec_khh, "");
        tap(act.findViewById(tv_choose_goods));
        assertEquals("请输入电力户号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("user/servicegoods"));
        type(act.getWindow().getDecorView(), et_elec_khh, "3300099999");
        tap(act.findViewById(tv_choose_goods));
        waitFor(tv_order_opart_finish, "开始作业"); // beside 修改费用
        JsonObject order = server.order("1005");
        assertEquals("3300099999", order.get("elec_khh").getAsString());
        assertEquals("100.00", order.get("total_amount").getAsString());
        // Picking 服务费 in the type dialog stores the custom fee with type_id 2.
        assertEquals(2, order.getAsJsonArray("fees").get(0).getAsJsonObject().get("type_id").getAsInt());
        RecyclerView shown = act.findViewById(rv_service_goods);
        idleUntil(() -> shown.getAdapter().getItemCount() == 5); // header, 上门服务费, 插座更换, the fee, total
        assertEquals(2, row(rv_service_goods, "插座更换").num);

        confirm(tv_order_opart_finish);
        waitFor(tv_order_state, "作业中");
        assertEquals("确认完成", text(act, tv_order_opart_finish));
        confirm(tv_order_opart_finish);
        waitFor(tv_order_state, "待支付");
        assertEquals(View.VISIBLE, act.findViewById(ll_order_pay).getVisibility());
        assertEquals(10, opera("1005"));
    }

    @Test
    public void changingFeesSendsOrderRowsByTheirIdsAndShowsNoDoubledFeeMeanwhile() {
        act = openOrder("1006", MyOrderDetailAct.class);
        waitFor(tv_order_opart_finish, "确认完成");
        RecyclerView shown = act.findViewById(rv_service_goods);
        idleUntil(() -> shown.getAdapter().getItemCount() == 5); // header, 2 goods, the fee, total
        tap(act.findViewById(tv_order_electrician_opera)); // 修改费用
        idleUntil(() -> act.findViewById(ll_choose_goods).getVisibility() == View.VISIBLE);
        assertEquals(2, row(rv_choose_service_goods, "插座更换").num);
        // Two taps on minus take 插座更换 from 2 down to 0.
        count("插座更换", iv_reduce, 2);
        View fee = feeRow(false);
        assertEquals("辅材", ((EditText) fee.findViewById(et_custom_goods_title)).getText().toString());
        type(fee, et_custom_goods_money, "18");

        tap(act.findViewById(tv_choose_goods));
        // Right after the tap, before the answer, the shown list still holds the old rows and has
        // not added the changed ones.
        assertEquals(5, shown.getAdapter().getItemCount()); // before the answer: the list as it was
        // Four rows afterwards: header, one good, the fee and the total, since the good at 0 is
        // left out.
        idleUntil(() -> act.findViewById(ll_choose_goods).getVisibility() == View.GONE && shown.getAdapter().getItemCount() == 4);
        JsonObject order = server.order("1006");
        // The good at 0 is still sent, under its order row id, so the server can lower it.
        assertEquals(1, order.getAsJsonArray("goods").size()); // 插座更换 sent at 0 under its rec_id
        assertEquals("18.00", order.getAsJsonArray("fees").get(0).getAsJsonObject().get("money").getAsString());
        assertEquals("48.00", order.get("total_amount").getAsString());
    }

    @Test
    public void aCancelledOrderWithoutABookedTimeShowsCancelled() {
        noFix();
        act = openOrder("1009", MyOrderDetailAct.class); // book_date ""
        waitFor(tv_order_state, "已取消");
        assertEquals(View.GONE, act.findViewById(ll_order_opera_bottom).getVisibility());
        assertEquals(View.GONE, act.findViewById(tv_get_service_time).getVisibility());
        // A single pin at the order's place shows the map was still drawn after the empty booked
        // time was handled.
        List<Marker> pins = ((MapView) act.findViewById(mapview)).getMap().getMapScreenMarkers(); // drawn after the time
        assertEquals(1, pins.size());
        assertEquals(30.2620, pins.get(0).getPosition().latitude, 1e-6); // the order's place
    }

    @Test
    public void departingWithoutAFixSaysTheLocationFailedAndSendsNothing() {
        noFix();
        act = openOrder("1004", MyOrderDetailAct.class);
        waitFor(tv_order_electrician_opera, "确认出发");
        confirm(tv_order_electrician_opera);
        // Without a fix the depart step stops after the toast: the state stays 待出发, no start
        // request goes out, and the step stays 3.
        idleUntil(() -> "定位失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待出发", text(act, tv_order_state));
        assertFalse(server.calls().contains("user/order_start"));
        assertEquals(3, opera("1004"));
    }
}
