/*
 * Tests the path from a push broadcast to the grab screens. With the list open, a new-order push
 * must refresh it at once, and tapping its notification must open the order's detail. With no
 * screen open, a tap must place the main screen under the order screen when a user is logged in,
 * and the loading screen when none is. A fresh process is simulated by running the base's teardown
 * and setup again and reinitialising the SDKs.
 */
package com.lc.electrician.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.report.UserSession;

import org.junit.Test;

import java.util.Arrays;

/** New-order push: PushManager -> PushMessageReceiver -> the open list, and a tap on its notification. */
public class PushToGrabTest extends GrabTestBase {

    @Test
    public void aNewOrderPushRefreshesTheOpenListAndItsTapOpensTheOrder() {
        setFix(30.2650, 120.1560);
        MainV2Act main = logIn();
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        idleUntil(() -> rows(list).size() == 8);
        // The clock is saved as well as the count, so the refresh can be shown to come within 5000
        // ms. That is the step the timer tests advance, so the refresh comes from the push.
        long asked = calls("order/grabsV2"), at = SystemClock.uptimeMillis();
        push("new_order", "1002");
        idleUntil(() -> calls("order/grabsV2") > asked);
        assertTrue(SystemClock.uptimeMillis() - at < 5000);

        // Drains earlier starts so that the next getNextStartedActivity returns the start caused
        // by the tap.
        started();
        tapNotification();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GrabOrderDetailAct.class.getName(), opened.getComponent().getClassName());
        GrabOrderDetailAct detail = launch(opened);
        TextView address = detail.findViewById(R.id.tv_order_addr);
        idleUntil(() -> "天目山路58号".equals(address.getText().toString()));
        assertEquals("跳闸", ((TextView) detail.findViewById(R.id.tv_order_type)).getText().toString());
    }

    @Test
    public void aTapWhileNoScreenIsOpenPutsTheMainOrLoadingScreenUnderTheOrder() throws Exception {
        setFix(30.2650, 120.1560);
        logIn();
        // Acts as a process restart while logged in: wait for location work, replace the
        // singletons, then reinitialise the SDKs as App.onCreate does.
        awaitLocationDone();
        freshProcess();
        app.initThirdPartySdk();
        started();
        push("wait_qiang", "1002");
        tapNotification();
        // Starts come oldest first, so the main screen sits under the grab detail.
        assertEquals(Arrays.asList(".MainV2Act", ".grab.GrabOrderDetailAct"), started());
        // A wait_start push for order 1004 opens its order screen instead of the grab detail,
        // still above the main screen.
        push("wait_start", "1004");
        tapNotification();
        assertEquals(Arrays.asList(".MainV2Act", ".myorder.elec.MyOrderDetailAct"), started());

        // After logout and another simulated restart, the same tap must put the loading screen
        // under the detail.
        UserSession.getInstance().logout(app, false);
        awaitLocationDone();
        freshProcess();
        app.initThirdPartySdk();
        push("new_order", "1002");
        tapNotification();
        assertEquals(Arrays.asList(".login.AppLoadingAct", ".grab.GrabOrderDetailAct"), started());
    }
}
