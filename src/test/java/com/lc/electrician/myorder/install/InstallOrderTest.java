/*
 * Takes charging-pile install detail screens through survey, contract with goods, three photo
 * steps and a failed survey, checking both the screen and the order JSON on the server. The
 * survey's choices feed server fields such as dlly, azfs and sftd, and its picture groups feed
 * pic_car and pic_sgfa. After the contract the order waits for payment with no bottom button until
 * markPaid. A relaunch from the same intent then reloads it, and photoStep repeats one pattern for
 * each construction step. The second test shows the order of validation: each missing field raises
 * its own toast in turn.
 */
package com.lc.electrician.myorder.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Charging-pile install orders (type 53) from the 订单 tab: survey, contract, work, acceptance. */
public class InstallOrderTest extends AppTestBase {

    /**
     * Waits until the order number shows the id, so callers touch views only after this order's
     * detail has loaded.
     */
    private MyOrderEleInstallDetailAct open(String orderId) {
        MyOrderEleInstallDetailAct act = openMyOrder(logIn(), "53", orderId, MyOrderEleInstallDetailAct.class);
        idleUntil(() -> text(act, R.id.tv_order_sn).contains(orderId));
        return act;
    }

    /** A photo step (start, finish, acceptance) from the bottom button {@code label}. */
    private void photoStep(MyOrderEleInstallDetailAct act, String label, String next) {
        // Both the label and the visible bar are awaited, so the press lands on this step's button
        // only after the reloaded detail shows it.
        idleUntil(() -> text(act, R.id.tv_order_electrician_opera).equals(label) && act.findViewById(R.id.ll_order_opera_bottom).getVisibility() == View.VISIBLE);
        press(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals(label, text(act, R.id.tv_oprat_title));
        // The picture list is looked up inside ll_ele_opera, the container of the open step's
        // panel.
        pickIntoGroup(act, act.findViewById(R.id.ll_ele_opera).findViewById(R.id.rv_ht_pic), 0, 8);
        pressAndConfirm(act, R.id.tv_choose_goods);
        idleUntil(() -> text(act, R.id.tv_order_state).equals(next));
    }

    @Test
    public void surveyContractWorkAndAcceptance() {
        MyOrderEleInstallDetailAct act = open("5302");
        // choose opens the field's years_dialog and picks the row at the given index. The trailing
        // comments name what each index selects.
        choose(act, R.id.tv_install_dlly, "years_dialog", 1); // 物业
        choose(act, R.id.tv_install_xhly, "years_dialog", 0); // 移动
        // Each listed numeric field gets 7. None of them is checked afterwards; they only let the
        // survey pass validation.
        for (int id : new int[]{R.id.et_install_xhqd, R.id.et_install_ydzgl, R.id.et_install_dgljydq, R.id.et_install_sddlqgg,
                R.id.et_install_sdjxgg, R.id.et_install_zccd, R.id.et_install_dlgg}) type(act.getWindow().getDecorView(), id, "7");
        row(act.findViewById(R.id.rv_survey_electrify), 1).performClick(); // 否
        row(act.findViewById(R.id.rv_install_type), 1).performClick(); // 立柱
        act.findViewById(R.id.tv_install_dlps).performClick();
        // Choosing the other option in the laying dialog leads to typing into et_install_dlps, and
        // the typed text is what the screen shows after submit.
        tapInDialog(act, "dlps_dialog", R.id.tv_dlps_other);
        type(act.getWindow().getDecorView(), R.id.et_install_dlps, "穿墙明敷");
        // Group 0 gets two pictures and groups 1 to 4 get one each. The server keeps two in
        // pic_car and one in pic_sgfa.
        pickIntoGroup(act, act.findViewById(R.id.rv_install_pic), 0, 8, 10);
        for (int g = 1; g < 5; g++) pickIntoGroup(act, act.findViewById(R.id.rv_install_pic), g, 8);
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        idleUntil(() -> text(act, R.id.tv_order_electrician_opera).equals("上传合同"));

        JsonObject o = server.order("5302");
        // No charge type was picked here, yet 直流 is stored, so it is the form's default. sftd 0 is
        // the 否 chosen for power.
        assertEquals("直流", o.get("elec_bxlx").getAsString());
        assertEquals(0, o.get("sftd").getAsInt());
        assertEquals("物业", o.get("dlly").getAsString());
        assertEquals("立柱", o.get("azfs").getAsString());
        assertEquals(2, o.getAsJsonArray("pic_car").size());
        assertEquals(1, o.getAsJsonArray("pic_sgfa").size());
        assertEquals("否", text(act, R.id.tv_install_electrify));
        assertEquals("穿墙明敷", text(act, R.id.tv_install_dlps));

        press(act.findViewById(R.id.tv_order_electrician_opera));
        idleUntil(() -> act.findViewById(R.id.rv_choose_service_goods) != null);
        // One of row 3 and two of row 1 total 32,056.00 on screen. The server keeps the plain
        // 32056.00.
        row(act.findViewById(R.id.rv_choose_service_goods), 3).findViewById(R.id.iv_add).performClick(); // 60kW直流充电桩
        for (int k = 0; k < 2; k++) row(act.findViewById(R.id.rv_choose_service_goods), 1).findViewById(R.id.iv_add).performClick();
        assertEquals("¥32,056.00", text(act, R.id.tv_choose_goods_price));
        pickIntoGroup(act, act.findViewById(R.id.rv_ht_pic), 0, 8);
        pressAndConfirm(act, R.id.tv_choose_goods);
        idleUntil(() -> text(act, R.id.tv_order_state).equals("待付款"));
        assertEquals("32056.00", server.order("5302").get("total_amount").getAsString());
        // While payment is pending the worker has no bottom button at all.
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());

        server.markPaid("5302");
        MyOrderEleInstallDetailAct paid = launch(act.getIntent());
        // Each photo step moves the state on: 开始施工 to 施工中, 完成施工 to 待验收, and 竣工验收 to 已完成.
        photoStep(paid, "开始施工", "施工中");
        photoStep(paid, "完成施工", "待验收");
        photoStep(paid, "竣工验收", "已完成");
        // The server records 已完成 as order_status 4.
        assertEquals(4, server.order("5302").get("order_status").getAsInt());
        assertEquals(View.GONE, paid.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        LinearLayout sections = paid.findViewById(R.id.ll_ele_install_survey);
        assertEquals(5, sections.getChildCount()); // survey, contract, start, finish, acceptance
        assertEquals("竣工验收", ((TextView) sections.getChildAt(4).findViewById(R.id.tv_work_title)).getText().toString());
    }

    @Test
    public void surveyAsksWhatTheResultAndChargeTypeNeed() {
        MyOrderEleInstallDetailAct act = open("5302");
        press(act.findViewById(R.id.tv_order_electrician_opera));
        // With nothing filled in, the first complaint is the power source.
        assertEquals("请选择电力来源", ShadowToast.getTextOfLatestToast());
        row(act.findViewById(R.id.rv_survey_charge_type), 1).performClick(); // 交流: no power/signal fields
        assertEquals(View.GONE, act.findViewById(R.id.ll_charge_type_direct_info).getVisibility());
        // Choosing 交流 hides the direct-current block, so the power source is no longer asked for
        // and the next complaint is the cable laying.
        press(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("请选择电缆敷设方式", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.tv_install_dlps).performClick();
        tapInDialog(act, "dlps_dialog", R.id.tv_dlps_qiaojia);
        // Once the tray laying is picked, the remaining gap is the car-space photo.
        press(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("请上传车位照片", ShadowToast.getTextOfLatestToast());

        row(act.findViewById(R.id.rv_survey_result), 1).performClick(); // 不通过
        // 不通过 hides the install fields, after which only a survey note is required.
        assertEquals(View.GONE, act.findViewById(R.id.ll_install_info).getVisibility());
        press(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("请填写勘察备注", ShadowToast.getTextOfLatestToast());
        type(act.getWindow().getDecorView(), R.id.et_survey_note, "车位无法布线");
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        idleUntil(() -> text(act, R.id.tv_order_state).equals("勘察未通过"));
        JsonObject o = server.order("5302");
        // A failed survey stores check_state 2 and the note in admin_note, and no pic_car is
        // stored.
        assertEquals(2, o.get("check_state").getAsInt());
        assertEquals("车位无法布线", o.get("admin_note").getAsString());
        assertFalse(o.has("pic_car"));
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }
}
