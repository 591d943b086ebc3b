/*
 * Walks 电表租赁 detail screens through survey, start of rental and meter removal, checking both the
 * screen and the order JSON on the server. Orders 10002, 10004 and 10006 begin at survey, at start
 * of rental and at removal respectively. Start and removal share one panel: a meter choice or an
 * end reading, a site photo in the first picture group, and tv_start_lease confirmed through
 * opera_dialog. Validation is checked in a fixed order (meter, start reading, photo), and the
 * order gains no meter_info while it fails.
 */
package com.lc.electrician.myorder.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 电表租赁 orders (type 100) from the 订单 tab: survey, start of rental with a meter, removal of the meter. */
public class LeaseOrderTest extends AppTestBase {

    /**
     * Waits until the order number shows the id, so callers read views only after this order's
     * detail has loaded.
     */
    private MyOrderLeaseDetailAct open(String orderId) {
        MyOrderLeaseDetailAct act = openMyOrder(logIn(), "100", orderId, MyOrderLeaseDetailAct.class);
        idleUntil(() -> text(act, R.id.tv_order_sn).contains(orderId));
        return act;
    }

    /**
     * Opens the meter list from tv_meter and picks the given row. Row 0 shows as DB-0001 and is
     * stored as meter id 1, as the first test asserts.
     */
    private static void chooseMeter(MyOrderLeaseDetailAct act, int position) {
        act.findViewById(R.id.tv_meter).performClick();
        row(inDialog(act, "years_dialog", R.id.rv_choose_values), position).performClick();
    }

    /**
     * Opens the picker from the first thumbnail of the first site-picture group and picks one
     * picture. Its uploaded name is stored as pic_start or pic_cai, depending on the step.
     */
    private void sitePhoto(MyOrderLeaseDetailAct act) {
        RecyclerView inner = row(act.findViewById(R.id.rv_live_pic), 0).findViewById(R.id.rv_survey_pic);
        row(inner, 0).findViewById(R.id.iv_pic_thumb).performClick();
        pickPhotos(act, 16);
    }

    @Test
    public void surveyThenStartRentalWithAMeter() {
        MyOrderLeaseDetailAct act = open("10002");
        assertEquals("确认勘察", text(act, R.id.tv_order_electrician_opera));
        ((EditText) act.findViewById(R.id.et_survey_note)).setText("现场可安装");
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        // The literal is put first in equals, so a state text that is not filled yet cannot throw.
        idleUntil(() -> "待付款".equals(text(act, R.id.tv_order_state)));
        assertEquals("通过", text(act, R.id.tv_survey_result));
        assertEquals("现场可安装", text(act, R.id.tv_survey_note));
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());

        server.markPaid("10002");
        // markPaid changes only the server's copy, so a fresh screen is launched from the same
        // intent to reload.
        MyOrderLeaseDetailAct again = launch(act.getIntent());
        idleUntil(() -> "开始租赁".equals(text(again, R.id.tv_order_electrician_opera)));
        press(again.findViewById(R.id.tv_order_electrician_opera));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_ele_opera).getVisibility());
        chooseMeter(again, 0);
        assertEquals("DB-0001", text(again, R.id.tv_meter));
        ((EditText) again.findViewById(R.id.et_meter_start)).setText("12.5");
        sitePhoto(again);
        // tv_start_lease is the panel's confirm button, so it is clicked by hand and its
        // opera_dialog answered with dialog_button2.
        again.findViewById(R.id.tv_start_lease).performClick();
        tapInDialog(again, "opera_dialog", R.id.dialog_button2);

        idleUntil(() -> "租赁中".equals(text(again, R.id.tv_order_state)));
        JsonObject o = server.order("10002");
        // The server stores the meter as an object with an id, the start reading as typed, and the
        // uploaded photo's name. The dates it sets come back as the start time and as the prefixed
        // end-time line.
        assertEquals("1", o.getAsJsonObject("meter_info").get("id").getAsString());
        assertEquals("12.5", o.get("number_start").getAsString());
        assertTrue(server.uploads().contains(o.get("pic_start").getAsString()));
        assertEquals("DB-0001", text(again, R.id.tv_meter_id));
        assertEquals(o.get("date_start").getAsString(), text(again, R.id.tv_lease_start_time));
        assertEquals("结束时间：" + o.get("date_end").getAsString(), text(again, R.id.tv_order_lease_end_time));
    }

    @Test
    public void removingTheMeterEndsTheRental() {
        MyOrderLeaseDetailAct act = open("10006");
        assertEquals("拆除电表", text(act, R.id.tv_order_electrician_opera));
        // The refund line and the removal reason come from the order's data and are shown before
        // any action is taken.
        assertEquals("退租1个月，退款300.00元", text(act, R.id.tv_lease_refund_amount));
        assertEquals("工程提前完工", text(act, R.id.tv_meter_remove_reason));
        press(act.findViewById(R.id.tv_order_electrician_opera));
        ((EditText) act.findViewById(R.id.et_meter_end)).setText("1520.5");
        sitePhoto(act);
        act.findViewById(R.id.tv_start_lease).performClick();
        tapInDialog(act, "opera_dialog", R.id.dialog_button2);

        idleUntil(() -> "已结束".equals(text(act, R.id.tv_order_state)));
        JsonObject o = server.order("10006");
        assertTrue(server.uploads().contains(o.get("pic_cai").getAsString()));
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertEquals("0.00", text(act, R.id.tv_meter_start_number));
        // The start reading comes from the order data as 0.00, while the end reading is shown
        // exactly as typed.
        assertEquals("1520.5", text(act, R.id.tv_meter_end_number));
        RecyclerView pics = act.findViewById(R.id.rv_live_pic);
        // After removal the picture list holds the install pictures first and the removal pictures
        // second.
        assertEquals("安装图片", ((TextView) row(pics, 0).findViewById(R.id.tv_pic_title)).getText().toString());
        assertEquals("拆表图片", ((TextView) row(pics, 1).findViewById(R.id.tv_pic_title)).getText().toString());
    }

    @Test
    public void refusedSurveyNeedsANote() {
        MyOrderLeaseDetailAct act = open("10002");
        row(act.findViewById(R.id.rv_survey_result), 1).performClick(); // 否
        press(act.findViewById(R.id.tv_order_electrician_opera));
        // A refused survey must carry a note, which the server stores as kanca_note.
        assertEquals("请填写勘察备注", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.et_survey_note)).setText("无安装位置");
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        idleUntil(() -> "勘察未通过".equals(text(act, R.id.tv_order_state)));
        assertEquals("无安装位置", server.order("10002").get("kanca_note").getAsString());
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }

    @Test
    public void startRentalNeedsMeterReadingAndPhoto() {
        MyOrderLeaseDetailAct act = open("10004");
        press(act.findViewById(R.id.tv_order_electrician_opera));
        // Confirming the empty panel hits the meter check first, then the start reading, then the
        // photo, with one toast per press.
        act.findViewById(R.id.tv_start_lease).performClick();
        assertEquals("请选择电表", ShadowToast.getTextOfLatestToast());
        chooseMeter(act, 1);
        act.findViewById(R.id.tv_start_lease).performClick();
        assertEquals("请输入电表起始读数", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.et_meter_start)).setText("3");
        act.findViewById(R.id.tv_start_lease).performClick();
        assertEquals("请上传现场照片", ShadowToast.getTextOfLatestToast());
        assertFalse(server.order("10004").has("meter_info"));
        // tv_go_back hides the panel again. The order still has no meter, as asserted above.
        act.findViewById(R.id.tv_go_back).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.ll_ele_opera).getVisibility());
    }
}
