/*
 * Drives a type-1 order from the orders tab into its detail screen and checks the unpaid view,
 * then the pay screen, then the paid view. The server records the calls it receives and holds the
 * order JSON that the assertions read. Without WeChat the pay screen finishes and leaves the order
 * unpaid, so server.markPaid is what moves the order on. The detail intent captured at the start
 * is relaunched afterwards, so the second screen loads the same order again.
 */
package com.lc.electrician.myorder.elec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lc.baselib.pay.PayActivity;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.myorder.MyOrderTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A finished type-1 order waits for the customer's WeChat payment; only the stand-in's markPaid pays it. */
public class MyOrderPayTest extends MyOrderTestBase {

    @Test
    public void theQrCodeShowsAppPayFindsNoWeChatAndOnlyAMarkedPaymentShowsPaid() {
        MainV2Act main = openOrdersTab();
        tapCard(pages(main).get(0), "1007");
        Intent detail = awaitStarted(MyOrderDetailAct.class);
        MyOrderDetailAct act = launch(detail);
        // The barcode becoming visible is the point where the unpaid detail has filled in, so the
        // state and visibility checks below come after it.
        idleUntil(() -> act.findViewById(R.id.iv_pay_barcode).getVisibility() == View.VISIBLE);
        assertEquals("待支付", text(act, R.id.tv_order_state));
        assertEquals(View.GONE, act.findViewById(R.id.mapview).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertTrue(server.calls().contains("user/get_payment"));

        tap(act.findViewById(R.id.tv_go_pay));
        // The pay screen is launched from the intent the detail started, which runs the
        // payment_order call before the WeChat check ends it.
        PayActivity pay = launch(awaitStarted(PayActivity.class));
        assertTrue(server.calls().contains("user/payment_order"));
        assertEquals("请安装微信后再使用微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // Status stays 1 and no paid key is added, so the failed app payment left the order as it
        // was.
        assertEquals(1, server.order("1007").get("order_status").getAsInt());
        assertFalse(server.order("1007").has("paid"));

        server.markPaid("1007");
        // The earlier screen still shows the old state, so a new one is launched from the same
        // intent to reload from the server.
        MyOrderDetailAct again = launch(detail);
        idleUntil(() -> text(again, R.id.tv_order_state).equals("已支付"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_order_finish_pay).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_base_order_info).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_order_opera_bottom).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_service_goods).getVisibility());
    }
}
