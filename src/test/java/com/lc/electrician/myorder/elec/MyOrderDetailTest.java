package com.lc.electrician.myorder.elec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.GoodBean;
import com.lc.electrician.myorder.MyOrderTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The ordinary repair order (type 1), step by step as the bottom buttons offer. */
public class MyOrderDetailTest extends MyOrderTestBase {

    private long calls(String path) {
        return server.calls().stream().filter(path::equals).count();
    }

    private static void press(MyOrderDetailAct act, String tag, int button) {
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().findViewById(button) != null);
        dialog.getDialog().findViewById(button).performClick();
    }

    private static void waitFor(MyOrderDetailAct act, int id, String text) {
        idleUntil(() -> text(act, id).equals(text));
    }

    /** Lets the calls in flight answer, moving the clock on only a little. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            advance(10);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<GoodBean> rows(MyOrderDetailAct act, int list) {
        return ((BaseQuickAdapter<GoodBean, ?>) ((RecyclerView) act.findViewById(list)).getAdapter()).getData();
    }

    /** Taps a +/- of a catalogue row in the fee chooser. */
    private static void count(MyOrderDetailAct act, String goods, int button, int times) {
        RecyclerView list = act.findViewById(R.id.rv_choose_service_goods);
        List<GoodBean> rows = rows(act, R.id.rv_choose_service_goods);
        int at = 0;
        while (!rows.get(at).goods_name.equals(goods)) at++;
        final int pos = at;
        list.scrollToPosition(pos);
        idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        for (int i = 0; i < times; i++) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(button).performClick();
    }

    /** The first custom fee row of the chooser (its footer, after the catalogue), added first when asked. */
    private static View feeRow(MyOrderDetailAct act, boolean add) {
        RecyclerView list = act.findViewById(R.id.rv_choose_service_goods);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> act.findViewById(R.id.iv_add_custom_goods) != null);
        if (add) act.findViewById(R.id.iv_add_custom_goods).performClick();
        return ((LinearLayout) act.findViewById(R.id.ll_add_custom_goods_content)).getChildAt(0);
    }

    @Test
    public void bookDepartAndArriveWithTheFixReportedOnTheWay() {
        setFix(FIX_LAT, FIX_LNG);
        MyOrderDetailAct act = openOrder("1003", MyOrderDetailAct.class);
        waitFor(act, R.id.tv_order_state, "待预约");
        assertEquals("确认预约时间", text(act, R.id.tv_order_electrician_opera));

        tap(act.findViewById(R.id.tv_order_electrician_opera));
        press(act, "choose_date", R.id.dialog_yes_or_no_ok);
        waitFor(act, R.id.tv_order_state, "待出发");
        assertEquals("确认出发", text(act, R.id.tv_order_electrician_opera));
        assertEquals(text(act, R.id.tv_order_service_time), server.order("1003").get("book_date").getAsString());

        tap(act.findViewById(R.id.tv_order_electrician_opera));
        press(act, "opera_dialog", R.id.dialog_button2);
        waitFor(act, R.id.tv_order_state, "已出发");
        assertEquals("确认到达", text(act, R.id.tv_order_electrician_opera));
        assertEquals(4, server.order("1003").get("opera_status").getAsInt());
        idleUntil(() -> calls("user/upload_lnglat") == 1); // at once, then every 2 minutes
        advance(2 * 60 * 1000);
        idleUntil(() -> calls("user/upload_lnglat") == 2);
        assertEquals(FIX_LNG + "," + FIX_LAT, server.order("1003").get("worker_lnglat").getAsString());

        tap(act.findViewById(R.id.tv_order_electrician_opera));
        press(act, "opera_dialog", R.id.dialog_button2);
        waitFor(act, R.id.tv_order_state, "已到达");
        assertEquals("费用选择", text(act, R.id.tv_order_electrician_opera));
        assertEquals(5, server.order("1003").get("opera_status").getAsInt());
        advance(5 * 60 * 1000);
        settle();
        assertEquals(2, calls("user/upload_lnglat")); // reporting stopped on arrival
    }

    @Test
    public void chooseFeesThenStartAndFinishTheWork() {
        MyOrderDetailAct act = openOrder("1005", MyOrderDetailAct.class);
        waitFor(act, R.id.tv_order_electrician_opera, "费用选择");
        tap(act.findViewById(R.id.tv_order_electrician_opera));
        idleUntil(() -> act.findViewById(R.id.ll_choose_goods).getVisibility() == View.VISIBLE);
        assertEquals(1, rows(act, R.id.rv_choose_service_goods).stream().filter(g -> g.goods_name.equals("上门服务费")).findFirst().get().num);
        count(act, "插座更换", R.id.iv_add, 2);
        View fee = feeRow(act, true);
        ((EditText) fee.findViewById(R.id.et_custom_goods_title)).setText("开关面板");
        ((EditText) fee.findViewById(R.id.et_custom_goods_money)).setText("20");
        fee.findViewById(R.id.et_custom_goods_type).performClick();
        press(act, "goods_type_dialog", R.id.tv_good_type_f); // 服务费
        assertEquals("¥100.00", text(act, R.id.tv_choose_goods_price));

        ((EditText) act.findViewById(R.id.et_elec_khh)).setText("");
        tap(act.findViewById(R.id.tv_choose_goods));
        assertEquals("请输入电力户号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("user/servicegoods"));
        ((EditText) act.findViewById(R.id.et_elec_khh)).setText("3300099999");
        tap(act.findViewById(R.id.tv_choose_goods));
        waitFor(act, R.id.tv_order_opart_finish, "开始作业");
        assertEquals(View.GONE, act.findViewById(R.id.ll_choose_goods).getVisibility());
        assertEquals("修改费用", text(act, R.id.tv_order_electrician_opera));
        JsonObject order = server.order("1005");
        assertEquals("3300099999", order.get("elec_khh").getAsString());
        assertEquals("100.00", order.get("total_amount").getAsString());
        JsonArray fees = order.getAsJsonArray("fees");
        assertEquals(1, fees.size());
        assertEquals(2, fees.get(0).getAsJsonObject().get("type_id").getAsInt());
        assertEquals(3, rows(act, R.id.rv_service_goods).size()); // 上门服务费, 插座更换 ×2, the fee

        tap(act.findViewById(R.id.tv_order_opart_finish));
        press(act, "opera_dialog", R.id.dialog_button2);
        waitFor(act, R.id.tv_order_state, "作业中");
        assertEquals("确认完成", text(act, R.id.tv_order_opart_finish));

        tap(act.findViewById(R.id.tv_order_opart_finish));
        press(act, "opera_dialog", R.id.dialog_button2);
        waitFor(act, R.id.tv_order_state, "待支付");
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_order_pay).getVisibility());
        assertEquals(10, server.order("1005").get("opera_status").getAsInt());
    }

    @Test
    public void changingFeesSendsOrderRowsByTheirIdsAndShowsNoDoubledFeeMeanwhile() {
        MyOrderDetailAct act = openOrder("1006", MyOrderDetailAct.class);
        waitFor(act, R.id.tv_order_opart_finish, "确认完成");
        RecyclerView shown = act.findViewById(R.id.rv_service_goods);
        idleUntil(() -> shown.getAdapter().getItemCount() == 5); // header, 2 goods, the fee, total
        tap(act.findViewById(R.id.tv_order_electrician_opera)); // 修改费用
        idleUntil(() -> act.findViewById(R.id.ll_choose_goods).getVisibility() == View.VISIBLE);
        assertEquals(2, rows(act, R.id.rv_choose_service_goods).stream().filter(g -> g.goods_name.equals("插座更换")).findFirst().get().num);
        count(act, "插座更换", R.id.iv_reduce, 2);
        View fee = feeRow(act, false);
        assertEquals("辅材", ((EditText) fee.findViewById(R.id.et_custom_goods_title)).getText().toString());
        ((EditText) fee.findViewById(R.id.et_custom_goods_money)).setText("18");

        tap(act.findViewById(R.id.tv_choose_goods));
        assertEquals(5, shown.getAdapter().getItemCount()); // before the answer: the list as it was
        idleUntil(() -> act.findViewById(R.id.ll_choose_goods).getVisibility() == View.GONE && shown.getAdapter().getItemCount() == 4);
        JsonObject order = server.order("1006");
        assertEquals(1, order.getAsJsonArray("goods").size()); // 插座更换 sent at 0 under its rec_id
        assertEquals("18.00", order.getAsJsonArray("fees").get(0).getAsJsonObject().get("money").getAsString());
        assertEquals(1, order.getAsJsonArray("fees").size());
        assertEquals("48.00", order.get("total_amount").getAsString());
    }

    @Test
    public void aCancelledOrderWithoutABookedTimeShowsCancelled() {
        MyOrderDetailAct act = openOrder("1009", MyOrderDetailAct.class);
        waitFor(act, R.id.tv_order_state, "已取消");
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.tv_get_service_time).getVisibility());
        assertTrue(server.order("1009").get("book_date").getAsString().isEmpty());
        List<Marker> pins = ((MapView) act.findViewById(R.id.mapview)).getMap().getMapScreenMarkers(); // drawn after the time
        assertEquals(1, pins.size());
        assertEquals(30.2620, pins.get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void departingWithoutAFixSaysTheLocationFailedAndSendsNothing() {
        noFix();
        MyOrderDetailAct act = openOrder("1004", MyOrderDetailAct.class);
        waitFor(act, R.id.tv_order_electrician_opera, "确认出发");
        tap(act.findViewById(R.id.tv_order_electrician_opera));
        press(act, "opera_dialog", R.id.dialog_button2);
        idleUntil(() -> "定位失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待出发", text(act, R.id.tv_order_state));
        assertFalse(server.calls().contains("user/order_start"));
        assertEquals(3, server.order("1004").get("opera_status").getAsInt());
    }
}
