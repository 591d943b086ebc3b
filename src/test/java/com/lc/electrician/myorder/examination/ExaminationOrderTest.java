package com.lc.electrician.myorder.examination;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** 电力检修 orders (type 54) from the 订单 tab: survey, fees, service start and end, cancel. */
public class ExaminationOrderTest extends AppTestBase {

    /**
     * Every caller reads views only after the order number shows the id, which marks the detail as
     * loaded for that order.
     */
    private MyOrderEleExaminationDetailAct open(String orderId) {
        MyOrderEleExaminationDetailAct act = openMyOrder(logIn(), "54", orderId, MyOrderEleExaminationDetailAct.class);
        idleUntil(() -> text(act, R.id.tv_order_sn).contains(orderId));
        return act;
    }

    /**
     * Sections are appended in step order, so index 2 is the service-start section and index 3 the
     * service-end one, as the titles asserted below confirm.
     */
    private static String sectionTitle(MyOrderEleExaminationDetailAct act, int index) {
        LinearLayout sections = act.findViewById(R.id.ll_examination_survey);
        return ((TextView) sections.getChildAt(index).findViewById(R.id.tv_work_title)).getText().toString();
    }

    @Test
    public void surveyFeesStartAndEndOfService() {
        MyOrderEleExaminationDetailAct act = open("5402");
        ((EditText) act.findViewById(R.id.et_examination_capacity)).setText("630");
        // Each number after the group index adds one picture to that group, so this puts a single
        // picture into group 0.
        pickIntoGroup(act, act.findViewById(R.id.rv_examination_pic), 0, 8);
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        // Saving the survey switches the button to 选择费用, and both capacity views then echo the
        // typed 630.
        idleUntil(() -> text(act, R.id.tv_order_electrician_opera).equals("选择费用"));
        assertEquals("630", text(act, R.id.tv_survey_capacity));
        assertEquals("630", text(act, R.id.tv_examination_capacity));

        press(act.findViewById(R.id.tv_order_electrician_opera));
        idleUntil(() -> act.findViewById(R.id.tv_choose_goods) != null);
        // One of row 0 plus one of row 3 comes to 1,700.00. The screen formats this with a
        // currency sign and thousands separator, while the server stores the plain 1700.00.
        row(act.findViewById(R.id.rv_choose_service_goods), 0).findViewById(R.id.iv_add).performClick();
        row(act.findViewById(R.id.rv_choose_service_goods), 3).findViewById(R.id.iv_add).performClick();
        assertEquals("¥1,700.00", text(act, R.id.tv_choose_goods_price));
        pressAndConfirm(act, R.id.tv_choose_goods);
        idleUntil(() -> text(act, R.id.tv_order_state).equals("待付款"));
        assertEquals("1700.00", server.order("5402").get("total_amount").getAsString());
        assertEquals("¥1,700.00", text(act, R.id.tv_order_total_money));

        // markPaid changes only the server's copy, so the open screen is stale and a new one is
        // launched from the same intent.
        server.markPaid("5402");
        MyOrderEleExaminationDetailAct paid = launch(act.getIntent());
        idleUntil(() -> text(paid, R.id.tv_order_electrician_opera).equals("开始服务"));
        press(paid.findViewById(R.id.tv_order_electrician_opera));
        // The panel titles itself with the step name, and its confirm button has the same id,
        // tv_choose_goods, as the fee panel's.
        assertEquals("开始服务", text(paid, R.id.tv_oprat_title));
        pickIntoGroup(paid, paid.findViewById(R.id.rv_ht_pic), 0, 8);
        pressAndConfirm(paid, R.id.tv_choose_goods);
        idleUntil(() -> text(paid, R.id.tv_order_electrician_opera).equals("结束服务"));
        assertEquals("服务开始", sectionTitle(paid, 2));

        press(paid.findViewById(R.id.tv_order_electrician_opera));
        // Two pictures go into group 0 and one into group 1. They land in pics2 and baogao
        // respectively, as asserted below.
        pickIntoGroup(paid, paid.findViewById(R.id.rv_ht_pic), 0, 8, 10);
        pickIntoGroup(paid, paid.findViewById(R.id.rv_ht_pic), 1, 12);
        pressAndConfirm(paid, R.id.tv_choose_goods);
        idleUntil(() -> text(paid, R.id.tv_order_state).equals("已完成"));
        // The last three uploads are the end-of-service pictures. Comparing content hashes rather
        // than names shows that each was sent with its own bytes.
        List<String> sent = server.uploads().subList(server.uploads().size() - 3, server.uploads().size());
        assertEquals(3, sent.stream().map(u -> Arrays.hashCode(server.file(u))).distinct().count()); // one file name, three pictures
        JsonObject o = server.order("5402");
        assertEquals(2, o.getAsJsonArray("pics2").size());
        assertEquals(1, o.getAsJsonArray("baogao").size());
        assertEquals(View.GONE, paid.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertEquals("服务结束", sectionTitle(paid, 3));
        RecyclerView end = ((LinearLayout) paid.findViewById(R.id.ll_examination_survey)).getChildAt(3).findViewById(R.id.rv_pic);
        assertEquals(2, end.getAdapter().getItemCount()); // 施工照片 and 服务报告
    }

    @Test
    public void feesMayBeJustATypedTotal() {
        MyOrderEleExaminationDetailAct act = open("5403");
        press(act.findViewById(R.id.tv_order_electrician_opera));
        idleUntil(() -> act.findViewById(R.id.tv_choose_goods) != null);
        // With no service item picked and no total typed, confirming is refused with a toast.
        act.findViewById(R.id.tv_choose_goods).performClick();
        assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.et_total_money)).setText("900");
        act.findViewById(R.id.tv_choose_goods).performClick();
        // The confirm button was clicked by hand, so the dialog's confirming button,
        // dialog_button2, has to be tapped separately.
        tapInDialog(act, "opera_dialog", R.id.dialog_button2);
        idleUntil(() -> text(act, R.id.tv_order_state).equals("待付款"));
        JsonObject o = server.order("5403");
        assertEquals("900.00", o.get("total_amount").getAsString());
        assertEquals(0, o.getAsJsonArray("goods").size());
    }

    @Test
    public void cancelAsksAReasonAndClosesTheOrder() {
        MyOrderEleExaminationDetailAct act = open("5403");
        press(act.findViewById(R.id.tv_order_electrician_cancel));
        // Committing with no reason tag and no text is refused before anything else is checked.
        tapInDialog(act, "cancel_service", R.id.tv_commit);
        assertEquals("请输入取消服务原因", ShadowToast.getTextOfLatestToast());
        View dialog = inDialog(act, "cancel_service", R.id.rv_cancel_reason_tag);
        row((RecyclerView) dialog, 0).findViewById(R.id.ll_reason).performClick(); // 计划变更
        ((EditText) dialog.getRootView().findViewById(R.id.et_reason)).setText("客户另有安排");
        dialog.getRootView().findViewById(R.id.tv_commit).performClick();
        idleUntil(() -> text(act, R.id.tv_order_state).equals("已撤单"));
        JsonObject o = server.order("5403");
        // The chosen tag and the typed text are joined by a comma into admin_note. Status 3 is
        // what the screen shows as 已撤单.
        assertEquals("计划变更,客户另有安排", o.get("admin_note").getAsString());
        assertEquals(3, o.get("order_status").getAsInt());
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }
}
