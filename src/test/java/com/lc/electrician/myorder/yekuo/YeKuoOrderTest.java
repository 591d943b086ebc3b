/*
 * Walks 电力业扩 orders through their workflow, switching accounts between steps because each step's
 * button shows only to the 业扩 role it belongs to. as logs in and opens the order from the orders
 * tab. step checks and presses the bottom button, the step's panel appears in ll_ele_opera, and
 * commit confirms it through opera_dialog. awaitState then waits for the reloaded state. The order
 * JSON on the server is shared between the accounts, so each login sees what the previous one
 * saved. Other tests cover a failed upload retried from the same pick, a bad partial download, a
 * payment over the contract limit, the lead's construction chain and a refused survey.
 */
package com.lc.electrician.myorder.yekuo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lc.baselib.util.HashUtil;
import com.lc.baselib.util.StorageUtil;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.bean.OrderYeKuoDetailRes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** 电力业扩 orders (type 52) from the 订单 tab, each step done by the account whose 业扩 role it needs. */
public class YeKuoOrderTest extends AppTestBase {
    /**
     * Each account holds one 业扩 role, and all of them log in with the same password in as.
     */
    private static final String SURVEY_REVIEWER = "13800000002", DESIGN_REVIEWER = "13800000003", DESIGNER = "13800000004",
            DISPATCHER = "13800000005", LEAD = "13800000006", CONTRACTS = "13800000007";

    /** Logs in as {@code phone} (null: the seeded worker, 业扩 role 2) and opens the order from the 订单 tab. */
    private MyOrderEleYeKuoDetailAct as(String phone, String orderId) {
        MyOrderEleYeKuoDetailAct act = openMyOrder(phone == null ? logIn() : logIn(phone, "123456"), "52", orderId, MyOrderEleYeKuoDetailAct.class);
        idleUntil(() -> text(act, R.id.tv_order_sn).contains(orderId));
        return act;
    }

    /**
     * Looks the id up inside ll_ele_opera, the container of the open step's panel, rather than the
     * whole page.
     */
    private static <V extends View> V panel(Activity act, int id) {
        return act.findViewById(R.id.ll_ele_opera).findViewById(id);
    }

    /** Taps the panel's person field and picks row {@code position} of its list. */
    private static void person(MyOrderEleYeKuoDetailAct act, int position) {
        panel(act, R.id.tv_design_user).performClick();
        row(inDialog(act, "design_dialog", R.id.rv_choose_values), position).performClick();
    }

    /**
     * Fails at once if the bar is hidden or shows another step, then opens that step's panel.
     */
    private static void step(MyOrderEleYeKuoDetailAct act, String label) {
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertEquals(label, text(act, R.id.tv_order_electrician_opera));
        press(act.findViewById(R.id.tv_order_electrician_opera));
    }

    /**
     * tv_opera_commit raises opera_dialog, and dialog_button2 confirms it. Steps that send without
     * a dialog click tv_opera_commit or tv_examine_commit directly instead.
     */
    private static void commit(MyOrderEleYeKuoDetailAct act) {
        panel(act, R.id.tv_opera_commit).performClick();
        tapInDialog(act, "opera_dialog", R.id.dialog_button2);
    }

    private static void awaitState(Activity act, String state) {
        idleUntil(() -> state.equals(text(act, R.id.tv_order_state)));
    }

    /**
     * Opens the panel's file chooser and hands it name and data as the picked file.
     */
    private void design(MyOrderEleYeKuoDetailAct act, String name, byte[] data) {
        panel(act, R.id.tv_choose_pdf_file).performClick();
        pickFile(act, name, data);
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    @Test
    public void surveyReviewPlanDesignAndContract() throws Exception {
        MyOrderEleYeKuoDetailAct act = as(null, "5202");
        step(act, "确认查勘");
        ((EditText) act.findViewById(R.id.et_survey_user)).setText("张建国");
        RecyclerView surveyPics = act.findViewById(R.id.rv_survey_pic);
        pickIntoGroup(act, surveyPics, 0, 16);
        pickIntoGroup(act, surveyPics, 1, 16);
        pickIntoGroup(act, surveyPics, 2, 16);
        // Each of the three picture groups gets one picture before the survey is confirmed.
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        awaitState(act, "查勘审核");
        JsonObject o = server.order("5202");
        assertEquals("张建国", str(o, "report_worker"));
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility()); // role 2 waits for the review

        // Each account gets its own login and a new screen, because the review button appears only
        // for the reviewer's role.
        act = as(SURVEY_REVIEWER, "5202");
        step(act, "供电方案审核");
        panel(act, R.id.tv_examine_commit).performClick();
        awaitState(act, "待上传供电方案");
        assertEquals("通过", text(act, R.id.tv_survey_result));

        act = as(null, "5202");
        step(act, "上传供电方案");
        pickIntoGroup(act, panel(act, R.id.rv_opera_pic), 0, 16);
        commit(act);
        ViewGroup opera = act.findViewById(R.id.ll_ele_opera);
        idleUntil(() -> opera.getChildCount() == 0); // sent: the panel and its operaView are gone while the detail reloads
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility()); // and so is the button that opens one
        awaitState(act, "待分配设计");
        o = server.order("5202");
        assertNotEquals(str(o, "report_gdfa"), str(o, "report_gdfa_zs")); // survey photo and supply plan kept apart
        RecyclerView surveyShown = act.findViewById(R.id.ll_ele_yekuo_survey).findViewById(R.id.rv_survey_pic);
        // The survey section shows report_gdfa as the second group's first picture, while the
        // supply-plan list shows report_gdfa_zs, so each field feeds its own list.
        assertEquals(str(o, "report_gdfa"), ((TitleAndPicAdapter) surveyShown.getAdapter()).getItem(1).pics.get(0));
        assertEquals(str(o, "report_gdfa_zs"), ((TitleAndPicAdapter) ((RecyclerView) act.findViewById(R.id.rv_gdfa_pic)).getAdapter()).getItem(0).pics.get(0));

        act = as(DISPATCHER, "5202");
        step(act, "分配设计人员");
        panel(act, R.id.tv_opera_commit).performClick();
        // Committing with no designer picked is refused. Picking row 0 then stores worker_sjry_id
        // 1004.
        assertEquals("请选择设计人员", ShadowToast.getTextOfLatestToast());
        person(act, 0);
        panel(act, R.id.tv_opera_commit).performClick();
        awaitState(act, "待设计");
        assertEquals("1004", str(server.order("5202"), "worker_sjry_id"));

        act = as(DESIGNER, "5202");
        step(act, "上传设计方案");
        byte[] pdf = "%PDF-1.4 设计方案".getBytes("UTF-8");
        design(act, "design.pdf", pdf);
        // A non-PDF pick is refused with a toast and also drops the earlier PDF, as the commit
        // below shows.
        design(act, "design.docx", "not a pdf".getBytes("UTF-8"));
        assertEquals("请选择符合类型的文件", ShadowToast.getTextOfLatestToast());
        panel(act, R.id.tv_opera_commit).performClick();
        assertEquals("请选择设计方案PDF", ShadowToast.getTextOfLatestToast()); // the earlier PDF is not sent in its place
        design(act, "design.v2.pdf", pdf);
        // The programme label shows the file name without its last extension, so design.v2.pdf
        // appears as design.v2.
        assertEquals("design.v2", ((TextView) panel(act, R.id.tv_design_programme)).getText().toString());
        // the first copy of the picked file breaks off after 4 bytes: nothing is sent, and the next commit sends it whole
        boolean[] broken = {true};
        // breakReads makes reads of the picked file fail while broken[0] is true. awaitAnswers
        // lets the failed attempt finish before the upload count is compared.
        breakReads("design.v2.pdf", broken);
        int sent = server.uploads().size();
        commit(act);
        awaitAnswers();
        // The count is unchanged, so a broken read sends no partial file. Clearing the flag lets
        // the same pick succeed, and the stored file matches the PDF byte for byte.
        assertEquals(sent, server.uploads().size());
        broken[0] = false;
        commit(act);
        awaitState(act, "设计方案审核");
        assertArrayEquals(pdf, server.file(str(server.order("5202"), "sheji_pic")));

        act = as(DESIGN_REVIEWER, "5202");
        // The partial download file is named from the md5 of the file URL plus .p, inside the
        // app's Downloads storage directory.
        File part = new File(StorageUtil.getStorageDir(app, Environment.DIRECTORY_DOWNLOADS), HashUtil.md5(str(server.order("5202"), "sheji_pic")) + ".p");
        Files.write(part.toPath(), new byte[pdf.length + 100]); // a partial download longer than the file: the server answers 416
        act.findViewById(R.id.tv_show_pdf).performClick();
        idleUntil(() -> "打开文件失败".equals(ShadowToast.getTextOfLatestToast()));
        act.findViewById(R.id.tv_show_pdf).performClick(); // the retry starts afresh
        // The view intent's content URI must yield the uploaded PDF exactly, so none of the
        // oversized partial bytes were kept.
        Intent view = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
        step(act, "设计方案审核");
        panel(act, R.id.tv_examine_commit).performClick();
        awaitState(act, "待签合同");
        assertEquals("通过", text(act, R.id.tv_examine_design_programme));

        act = as(CONTRACTS, "5202");
        step(act, "上传合同");
        ((EditText) panel(act, R.id.et_ht_amount)).setText("250000");
        // Two pictures go into the contract group.
        pickIntoGroup(act, panel(act, R.id.rv_ht_pic), 0, 16, 20);
        commit(act);
        awaitState(act, "待付款");
        o = server.order("5202");
        assertEquals("250000.00", str(o, "pay_money"));
        assertEquals("250,000.00", text(act, R.id.tv_ht_amount));
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }

    /** A part-paid contract whose order has no design sketch: its sections, and the payment panel's limit. */
    @Test
    public void partPaidContractWithoutSketch() {
        // The activity is built directly and a Detail is filled by hand, so the section builder
        // and the operation view run without the server.
        MyOrderEleYeKuoDetailAct act = Robolectric.buildActivity(MyOrderEleYeKuoDetailAct.class).setup().get();
        OrderYeKuoDetailRes.Detail detail = new OrderYeKuoDetailRes.Detail();
        detail.pay_money = "1000";
        detail.hetong_pic = new ArrayList<>(List.of(server.baseUrl() + "files/sample.png"));
        detail.money_list = new ArrayList<>(List.of(new OrderYeKuoDetailRes.PaymentInfo()));
        detail.money_list.get(0).money = "400";
        LinearLayout root = new LinearLayout(act);
        // With only contract fields set and no sketch, the builder adds a single section.
        new YeKuoDetailSectionBuilder().show(act, detail, root);
        assertEquals(1, root.getChildCount()); // the contract section
        assertEquals("1,000.00", ((TextView) root.findViewById(R.id.tv_ht_amount)).getText().toString());

        LinearLayout panel = act.findViewById(R.id.ll_ele_opera);
        // Step 6 binds the payment panel. Its limit is pay_money less what money_list records, and
        // an amount above that is refused with the toast.
        new YeKuoOrderOperaView().bindOperation(act, detail, 6, panel);
        ((EditText) panel.findViewById(R.id.et_payment_amount)).setText("700"); // 600 is left
        panel.findViewById(R.id.tv_opera_commit).performClick();
        assertEquals("收款金额不能大于合同金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leadThenConstructionAcceptanceAndPowerOn() {
        // 5206 is marked paid first, which puts it at lead assignment.
        server.markPaid("5206");
        MyOrderEleYeKuoDetailAct act = as(DISPATCHER, "5206");
        step(act, "分配负责人");
        person(act, 0);
        panel(act, R.id.tv_opera_commit).performClick();
        awaitState(act, "组织实施");
        assertEquals("1006", str(server.order("5206"), "worker_fzr_id"));

        MyOrderEleYeKuoDetailAct lead = as(LEAD, "5206");
        // Each pair is a button label and the state after committing it. The state after one step
        // is the label of the next.
        String[][] steps = {{"组织实施", "物资准备"}, {"物资准备", "项目开工"}, {"项目开工", "中间验收"}, {"中间验收", "竣工验收"}, {"竣工验收", "送电计划"}};
        for (String[] s : steps) {
            step(lead, s[0]);
            assertEquals(s[0], ((TextView) panel(lead, R.id.tv_opera_title)).getText().toString());
            RecyclerView pics = panel(lead, R.id.rv_opera_pic);
            // Every picture group in the step's panel gets one picture, however many groups the
            // step has.
            for (int k = 0; k < pics.getAdapter().getItemCount(); k++) pickIntoGroup(lead, pics, k, 16);
            commit(lead);
            awaitState(lead, s[1]);
        }
        JsonObject o = server.order("5206");
        // Materials preparation stores its pictures per group under pic_clzb, and pic_tjjc there
        // holds one.
        assertEquals(1, o.getAsJsonObject("pic_clzb").getAsJsonArray("pic_tjjc").size());
        assertEquals(1, o.getAsJsonArray("dahuo_pic").size());

        step(lead, "确认送电计划");
        panel(lead, R.id.tv_plan_time).performClick();
        ((NumberPicker) ((ViewGroup) inDialog(lead, "choose_date", R.id.datepicker)).getChildAt(0)).setValue(2); // in 2 days
        inDialog(lead, "choose_date", R.id.dialog_yes_or_no_ok).performClick();
        // The chosen date is read back from the panel and must equal songdian_time and the
        // planned-time line.
        String planned = ((TextView) panel(lead, R.id.tv_plan_time)).getText().toString();
        panel(lead, R.id.tv_opera_commit).performClick();
        awaitState(lead, "项目送电");
        assertEquals(planned, str(server.order("5206"), "songdian_time"));
        assertEquals("计划送电时间：" + planned, text(lead, R.id.tv_order_ele_yekuo_start_time));
        // Once the plan is set, tv_order_opera_fix is shown on the page.
        assertEquals(View.VISIBLE, lead.findViewById(R.id.tv_order_opera_fix).getVisibility());

        step(lead, "项目送电");
        pickIntoGroup(lead, panel(lead, R.id.rv_opera_pic), 0, 16);
        commit(lead);
        awaitState(lead, "已送电");
        assertEquals(1, server.order("5206").getAsJsonArray("sg_gzp").size());
        assertEquals(View.GONE, lead.findViewById(R.id.ll_order_opera_bottom).getVisibility());
    }

    @Test
    public void refusedSurveyGoesBackAndOnlyTheMatchingRoleSeesTheButton() {
        // The review step belongs to the survey reviewer, so the worker sees no button on 5203
        // yet.
        MyOrderEleYeKuoDetailAct worker = as(null, "5203");
        assertEquals(View.GONE, worker.findViewById(R.id.ll_order_opera_bottom).getVisibility());

        MyOrderEleYeKuoDetailAct act = as(SURVEY_REVIEWER, "5203");
        step(act, "供电方案审核");
        row(panel(act, R.id.rv_survey_result), 1).performClick(); // 未通过
        ((EditText) panel(act, R.id.et_survey_note)).setText("照片不清晰");
        panel(act, R.id.tv_examine_commit).performClick();
        // A refusal sends the order back to 待查勘 with the result and note shown, and the reviewer's
        // button goes away.
        awaitState(act, "待查勘");
        assertEquals("未通过", text(act, R.id.tv_survey_result));
        assertEquals("照片不清晰", text(act, R.id.tv_survey_note));
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());

        worker = as(null, "5203");
        step(worker, "确认查勘");
        // The worker's confirmation checks the surveyor name first and the on-site survey sheet
        // second.
        assertEquals("请输入查勘人", ShadowToast.getTextOfLatestToast());
        ((EditText) worker.findViewById(R.id.et_survey_user)).setText("张建国");
        press(worker.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("请上传现场查勘单", ShadowToast.getTextOfLatestToast());
    }
}
