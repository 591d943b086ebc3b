/*
 * Checks the grab detail screen, opened either by tapping a list row or by tapping a push
 * notification. Each test launches GrabOrderDetailAct from the recorded start intent and waits for
 * the map route or the address to load. It then taps the grab button and checks which order screen
 * starts, what the server recorded, and whether the detail finishes with RESULT_OK so that the
 * list refreshes. Orders already owned must not send a grab request, and orders taken meanwhile
 * must open no screen.
 */
package com.lc.electrician.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.myorder.baodian.MyOrderBaoDianDetailAct;
import com.lc.electrician.myorder.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;
import com.lc.electrician.myorder.examination.MyOrderEleExaminationDetailAct;
import com.lc.electrician.myorder.install.MyOrderEleInstallDetailAct;
import com.lc.electrician.myorder.lease.MyOrderLeaseDetailAct;
import com.lc.electrician.myorder.yekuo.MyOrderEleYeKuoDetailAct;

import org.junit.Test;

import java.util.Collections;

public class GrabOrderDetailActTest extends GrabTestBase {

    @Test
    public void aRowOpensTheOrderOnTheMapWithItsRouteAndGrabOpensItsOrderScreen() {
        setFix(30.2650, 120.1560);
        MainV2Act main = logIn();
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        idleUntil(() -> rows(list).size() == 8);
        // Tapping the row itself, not its state label, opens the detail. The start is only
        // recorded, so launch builds the activity from that intent.
        rows(list).get(0).performClick();
        Intent opened = awaitStarted(GrabOrderDetailAct.class);
        GrabOrderDetailAct detail = launch(opened);
        AMap map = ((MapView) detail.findViewById(R.id.mapview)).getMap();
        // The route is drawn after an asynchronous lookup. Waiting for the first polyline means
        // the text fields have loaded too.
        idleUntil(() -> !map.getPolylines().isEmpty());
        assertEquals("云谷园区A座", ((TextView) detail.findViewById(R.id.tv_order_addr)).getText().toString());
        assertEquals("高压新装 1000kVA", ((TextView) detail.findViewById(R.id.tv_order_type)).getText().toString());
        assertEquals("0.8km", ((TextView) detail.findViewById(R.id.tv_order_Distance)).getText().toString());
        // The route's last point must be the order's location; its latitude is compared with a
        // tolerance of 1e-6.
        assertEquals(30.2725, map.getPolylines().get(0).getPoints().get(map.getPolylines().get(0).getPoints().size() - 1).latitude, 1e-6);

        detail.findViewById(R.id.tv_get_order).performClick();
        Intent mine = awaitStarted(MyOrderEleYeKuoDetailAct.class);
        assertEquals(1001, server.order("5201").get("worker_id").getAsInt());
        assertTrue(mine.getExtras().toString().contains("5201"));
        // A successful grab opens the order screen and closes the detail with RESULT_OK, which the
        // list uses as its cue to reload.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        long asked = calls("order/grabsV2");
        // Feeding that result back to the main activity stands in for returning to the list; the
        // list must then send a new grabsV2 request.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        idleUntil(() -> calls("order/grabsV2") > asked);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void grabOpensTheOrderScreenOfEachType() {
        setFix(30.2650, 120.1560);
        logIn();
        // Each pair links a seeded order id to the order screen its type must open after a grab.
        Object[][] cases = {{"1001", MyOrderDetailAct.class}, {"5001", MyOrderBaoDianDetailAct.class},
                {"5201", MyOrderEleYeKuoDetailAct.class}, {"5301", MyOrderEleInstallDetailAct.class},
                {"5401", MyOrderEleExaminationDetailAct.class}, {"9901", MyOrderDaiYunWeiDetailAct.class},
                {"10001", MyOrderLeaseDetailAct.class}};
        for (Object[] c : cases) {
            // A wait_qiang push posts a notification for the order, and tapping it opens that
            // order's detail.
            push("wait_qiang", (String) c[0]);
            tapNotification();
            GrabOrderDetailAct detail = launch(awaitStarted(GrabOrderDetailAct.class));
            TextView address = detail.findViewById(R.id.tv_order_addr);
            idleUntil(() -> address.getText().length() > 0);
            // The address must equal the server's stored value, which confirms that the detail
            // loaded the pushed order.
            assertEquals(server.order((String) c[0]).get("address").getAsString(), address.getText().toString());
            detail.findViewById(R.id.tv_get_order).performClick();
            awaitStarted((Class<? extends Activity>) c[1]);
        }
    }

    @Test
    public void anOrderTakenAlreadyIsNotGrabbedFromItsDetail() {
        setFix(30.2650, 120.1560);
        logIn();
        // Order 1003 already has an owner, so its detail shows the not-available label on the grab
        // button.
        push("new_order", "1003");
        tapNotification();
        GrabOrderDetailAct owned = launch(awaitStarted(GrabOrderDetailAct.class));
        TextView address = owned.findViewById(R.id.tv_order_addr);
        idleUntil(() -> address.getText().length() > 0);
        TextView grab = owned.findViewById(R.id.tv_get_order);
        assertEquals("不可抢单", grab.getText().toString());
        long asked = calls("order/grab");
        grab.performClick();
        advance(1000);
        // After one second the grab request count is unchanged, so the tap on an owned order sent
        // nothing.
        assertEquals(asked, calls("order/grab"));

        push("new_order", "1002");
        tapNotification();
        GrabOrderDetailAct detail = launch(awaitStarted(GrabOrderDetailAct.class));
        TextView address2 = detail.findViewById(R.id.tv_order_addr);
        idleUntil(() -> address2.getText().length() > 0);
        // Order 1002 is taken elsewhere after its detail loaded, so the screen still offers the
        // grab.
        takeElsewhere("E1002", 1);
        detail.findViewById(R.id.tv_get_order).performClick();
        // takeElsewhere's own call to the grab endpoint adds one to the count, so the app's own
        // request pushes it past asked + 1.
        idleUntil(() -> calls("order/grab") > asked + 1);
        advance(1000);
        // The refused grab must not start any activity, and the detail must stay open.
        assertEquals(Collections.emptyList(), started());
        assertFalse(detail.isFinishing());
    }
}
