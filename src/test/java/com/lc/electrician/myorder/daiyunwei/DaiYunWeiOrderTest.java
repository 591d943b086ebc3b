/*
 * Covers the 代运维 order, type 99: the survey form and its checks, the info view shown after the
 * survey, uploading the report PDF, and downloading and opening it. Choices are made through the
 * named dialogs with choose, files come in through pickFile, and breakReads makes one file's reads
 * fail while a flag is set. Results are checked on the screen and in the fake server's stored
 * order, uploads and files.
 */
package com.lc.electrician.myorder.daiyunwei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lc.baselib.util.HashUtil;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** 代运维 orders (type 99) from the 订单 tab: survey form, info view, report PDF upload and download. */
public class DaiYunWeiOrderTest extends AppTestBase {

    /**
     * Waits for the order number to show, which means the detail answer has been bound.
     */
    private MyOrderDaiYunWeiDetailAct open(String orderId) {
        MyOrderDaiYunWeiDetailAct act = openMyOrder(logIn(), "99", orderId, MyOrderDaiYunWeiDetailAct.class);
        idleUntil(() -> text(act, R.id.tv_order_sn).contains(orderId));
        return act;
    }

    @Test
    public void surveyFormSendsKancaThenShowsInfo() {
        MyOrderDaiYunWeiDetailAct act = open("9902");
        assertEquals("确认勘察", text(act, R.id.tv_order_electrician_opera));
        ((EditText) act.findViewById(R.id.et_dai_yun_wei_khh)).setText("3300099002");
        ((EditText) act.findViewById(R.id.et_capacity)).setText("500");
        // choose opens the dialog with the given tag and picks the row at that index; index 1
        // reads 2年.
        choose(act, R.id.tv_years, "years_dialog", 1);
        assertEquals("2年", text(act, R.id.tv_years));
        // The price follows from the entered capacity and the chosen years: 500 and 2年 give
        // ¥2,750.00.
        assertEquals("¥2,750.00", text(act, R.id.tv_need_amount));
        choose(act, R.id.tv_pay_type, "pay_dialog", 0);
        assertEquals("线下转账", text(act, R.id.tv_pay_type));
        pressAndConfirm(act, R.id.tv_order_electrician_opera);

        // Waits for the state and the info view together, since the survey's answer swaps the form
        // for the info layout.
        idleUntil(() -> "待付款".equals(text(act, R.id.tv_order_state)) && act.findViewById(R.id.tv_dai_yun_wei_khh) != null);
        JsonObject o = server.order("9902");
        // The server gets the chosen index "1" while the screen shows 2年, and the payment code
        // downPay for the first way.
        assertEquals("1", o.get("years").getAsString());
        assertEquals("500", o.get("power").getAsString());
        assertEquals("3300099002", o.get("khh").getAsString());
        assertEquals("downPay", o.get("pay_type").getAsString());
        assertEquals("2750.00", o.get("order_amount").getAsString());
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertEquals("3300099002", text(act, R.id.tv_dai_yun_wei_khh));
        assertEquals("500kVA", text(act, R.id.tv_transformer_capacity));
        assertEquals("¥2,750.00", text(act, R.id.tv_order_amount));
        // The years label of the info view fills in after the rest of the view, so it is awaited
        // separately.
        idleUntil(() -> "2年".equals(text(act, R.id.tv_transformer_years)));
    }

    @Test
    public void surveyFormRefusesMissingCapacityYearsOrPayType() {
        MyOrderDaiYunWeiDetailAct act = open("9902");
        press(act.findViewById(R.id.tv_order_electrician_opera));
        // The checks run in order and stop at the first missing field, so each press shows the
        // next complaint.
        assertEquals("请输入变压器容量", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.et_capacity)).setText("100");
        press(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("请选择服务年限", ShadowToast.getTextOfLatestToast());
        choose(act, R.id.tv_years, "years_dialog", 0);
        press(act.findViewById(R.id.tv_order_electrician_opera));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // None of the refused presses reached the server: the order still has status 1.
        assertEquals(1, server.order("9902").get("order_status").getAsInt());
    }

    @Test
    public void reportPdfIsUploadedAndConfirmedWhileOtherFilesAreRefused() throws Exception {
        MyOrderDaiYunWeiDetailAct act = open("9904");
        idleUntil(() -> act.findViewById(R.id.tv_choose_pdf_file) != null);
        assertEquals("确认上传报告", text(act, R.id.tv_order_electrician_opera));
        act.findViewById(R.id.tv_choose_pdf_file).performClick();
        // A file that is not a PDF is refused on picking and never becomes the chosen report.
        pickFile(act, "report.txt", "plain text".getBytes("UTF-8"));
        assertEquals("请选择符合类型的文件", ShadowToast.getTextOfLatestToast());
        press(act.findViewById(R.id.tv_order_electrician_opera));
        // The refused file leaves no report chosen, so the submit is refused too and nothing is
        // uploaded.
        assertEquals("请选择PDF报告", ShadowToast.getTextOfLatestToast());
        assertTrue(server.uploads().isEmpty());

        byte[] pdf = "%PDF-1.4 运维报告".getBytes("UTF-8");
        act.findViewById(R.id.tv_choose_pdf_file).performClick();
        pickFile(act, "运维报告-2024Q2.pdf", pdf); // a name that is not ASCII goes into the part's header as sent
        // The chosen report is shown by its name without the extension.
        assertEquals("运维报告-2024Q2", text(act, R.id.tv_dai_yun_wei_baogao));
        // the first read breaks off after 4 bytes (access revoked): nothing is sent, and a second try sends the whole file
        boolean[] broken = {true};
        // While broken[0] is true, reads of this file break off early, so the first submit fails
        // part-way.
        breakReads("运维报告-2024Q2.pdf", broken);
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        broken[0] = false;
        pressAndConfirm(act, R.id.tv_order_electrician_opera);
        idleUntil(() -> "已完成".equals(text(act, R.id.tv_order_state)));
        String url = server.order("9904").getAsJsonArray("pdfs").get(0).getAsJsonObject().get("pdfs").getAsString();
        assertTrue(url.endsWith(".pdf"));
        // The stored file must equal the picked bytes exactly, showing the second try sent the
        // whole file from the start.
        assertArrayEquals(pdf, server.file(url));
        // One upload only: the broken try stored nothing.
        assertEquals(1, server.uploads().size());
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_dai_yun_wei_pdf).getVisibility());
    }

    @Test
    public void reportPdfDownloadsAndOpens() throws Exception {
        MyOrderDaiYunWeiDetailAct act = open("9905");
        idleUntil(() -> act.findViewById(R.id.rv_dai_yun_wei_pdf) != null);
        String sample = server.order("9905").getAsJsonArray("pdfs").get(0).getAsJsonObject().get("pdfs").getAsString();
        // a stale partial download longer than the file: the server answers 416, and the part is dropped for the next tap
        File part = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), HashUtil.md5(sample) + ".p");
        part.getParentFile().mkdirs();
        // One byte longer than the served file, so resuming from its length asks for a range the
        // server cannot give.
        Files.write(part.toPath(), new byte[server.file(sample).length + 1]);
        row(act.findViewById(R.id.rv_dai_yun_wei_pdf), 0).findViewById(R.id.tv_show_pdf).performClick();
        idleUntil(() -> "打开文件失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the stale part has been deleted, so the next tap downloads from the
        // start.
        assertFalse(part.exists());
        row(act.findViewById(R.id.rv_dai_yun_wei_pdf), 0).findViewById(R.id.tv_show_pdf).performClick();

        Intent view = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/pdf", view.getType());
        // The opened content holds exactly the served file's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(server.file(sample), in.readAllBytes());
        }
    }
}
