/*
 * Drives the main screen's grab list end to end against the test server. Each test simulates a
 * location fix, logs in, and polls with idleUntil until the rows in the main activity show the
 * expected content. The tests cover sort order by distance and by time, and the periodic refresh,
 * which shows up as a rising count of order/grabsV2 requests. They also cover the retry when there
 * is no fix, the success and fail dialogs after a grab, and the keep-alive service started with
 * the list. All tests rely on GrabTestBase's fresh singletons and its geocoder shadow.
 */
package com.lc.electrician.grab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lc.electrician.MainV2Act;
import com.lc.electrician.common.adapter.GrabsListAdapter;
import com.lc.electrician.common.service.HolderService;
import com.lc.electrician.myorder.yekuo.MyOrderEleYeKuoDetailAct;
import androidx.fragment.app.DialogFragment;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import java.util.Arrays;
import java.util.List;

public class GrabListTest extends GrabTestBase {
    /**
     * Expected type labels of the eight seeded rows when sorted by distance from the fix used
     * below. One label appears twice because two rows share a type, so the whole list is compared,
     * order included.
     */
    static final List<String> BY_DISTANCE = Arrays.asList("电力业扩", "代运维", "充电桩安装", "电表租赁", "电工维修", "电力检修", "保电", "电工维修");
    /**
     * The same eight labels in the order the list must show after switching to time sorting.
     */
    static final List<String> BY_TIME = Arrays.asList("电力业扩", "电表租赁", "代运维", "电力检修", "充电桩安装", "保电", "电工维修", "电工维修");

    @Test
    public void nearbyOrdersShowSortAndRefreshOnTheTimer() {
        // The fix is simulated before logIn so that the first location lookup finds it; the no-fix
        // test shows what happens otherwise.
        setFix(30.2650, 120.1560);
        MainV2Act main = logIn();
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        // The list fills only after the location and network answers arrive, so the test waits
        // until the labels match the distance order rather than asserting at once.
        idleUntil(() -> texts(rows(list), R.id.tv_electrician_type).equals(BY_DISTANCE));
        // The city comes from the CityGeocoder shadow, which returns the same locality for any
        // point.
        assertEquals("杭州市", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("高压新装 1000kVA", texts(rows(list), R.id.tv_order_type).get(0));
        assertEquals("0.8km", texts(rows(list), R.id.tv_order_distance).get(0));
        assertEquals("杭州市  西湖区", texts(rows(list), R.id.tv_order_city_district).get(0));

        main.findViewById(R.id.tv_grab_by_time).performClick();
        idleUntil(() -> texts(rows(list), R.id.tv_electrician_type).equals(BY_TIME));

        // The request count is saved so the timer refresh can be detected as an increase, whatever
        // requests came before.
        long asked = calls("order/grabsV2");
        // Moving the clock forward 5000 ms must fire the list's timer and send another grabsV2
        // request.
        advance(5000);
        idleUntil(() -> calls("order/grabsV2") > asked);
    }

    @Test
    public void withoutAFixTheListSaysWhyAndRetries() {
        MainV2Act main = logIn();
        // With no fix simulated, the location lookup fails, the screen reports it in a toast, and
        // the list stays empty.
        idleUntil(() -> "定位失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        assertTrue(rows(list).isEmpty());

        setFix(30.2650, 120.1560);
        // Once a fix exists, advancing 60 seconds lets the retry run until all eight seeded rows
        // appear.
        advance(60_000);
        idleUntil(() -> rows(list).size() == 8);
    }

    @Test
    public void grabFromTheRowShowsSuccessAndTheListRefreshesWhenClosed() {
        setFix(30.2650, 120.1560);
        MainV2Act main = logIn();
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        idleUntil(() -> rows(list).size() == 8);
        // Row 4 in distance order belongs to order 1001. Tapping its state label grabs it, the
        // server records worker 1001, and the row leaves the list, so 8 becomes 7.
        rows(list).get(4).findViewById(R.id.tv_order_state).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("suc_Dialog") != null);
        assertEquals(1001, server.order("1001").get("worker_id").getAsInt());
        assertEquals(7, rows(list).size());

        long asked = calls("order/grabsV2");
        advance(10_000);
        // For 10 seconds no grabsV2 request goes out while the success dialog is open, so the
        // timer stays paused until the dialog is dismissed.
        assertEquals(asked, calls("order/grabsV2"));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("suc_Dialog");
        // Dismissing the dialog with its acknowledgement button resumes refreshing.
        dialog.getDialog().findViewById(R.id.dialog_i_know).performClick();
        idleUntil(() -> calls("order/grabsV2") > asked);
        // After the refresh, the grabbed order's type must not come back, and the count stays at
        // 7.
        idleUntil(() -> !texts(rows(list), R.id.tv_order_type).contains("线路故障") && rows(list).size() == 7);
    }

    @Test
    public void aGrabTheServerRefusesKeepsTheListRefreshing() {
        setFix(30.2650, 120.1560);
        MainV2Act main = logIn();
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        idleUntil(() -> rows(list).size() == 8);
        ((GrabsListAdapter) list.getAdapter()).getItem(4).order_sn = "E0000"; // an order the server no longer knows
        // The server refuses this grab because it no longer knows the order number set above.
        rows(list).get(4).findViewById(R.id.tv_order_state).performClick();
        // Lets the refusal be handled before the clock moves, so the check below covers the state
        // after a refused grab.
        awaitAnswers();

        long asked = calls("order/grabsV2");
        advance(5000);
        awaitAnswers();
        // After a refused grab, the timer must still fire within 5 seconds.
        assertTrue(calls("order/grabsV2") > asked);
    }

    @Test
    public void seeOrderInTheSuccessDialogOpensTheOrderScreenOfItsType() {
        setFix(30.2650, 120.1560);
        MainV2Act main = logIn();
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        idleUntil(() -> rows(list).size() == 8);
        // Row 0 is the nearest order, id 5201. The success dialog's see-order button must open the
        // order screen for that row's type, with the id in the intent extras.
        rows(list).get(0).findViewById(R.id.tv_order_state).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("suc_Dialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("suc_Dialog");
        dialog.getDialog().findViewById(R.id.dialog_see_order).performClick();
        Intent mine = awaitStarted(MyOrderEleYeKuoDetailAct.class);
        assertTrue(mine.getExtras().toString().contains("5201"));
    }

    @Test
    public void grabOfAnOrderTakenMeanwhileShowsTheFailDialog() {
        setFix(30.2650, 120.1560);
        MainV2Act main = logIn();
        RecyclerView list = main.findViewById(R.id.rv_grab_order);
        idleUntil(() -> rows(list).size() == 8);
        // The same worker first grabs E1001 through the HTTP API. The app's later grab of row 4 is
        // then refused as already taken, so fail_Dialog appears and suc_Dialog never does.
        takeElsewhere("E1001", 1);
        rows(list).get(4).findViewById(R.id.tv_order_state).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fail_Dialog") != null);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("suc_Dialog"));
    }

    @Test
    public void theListStartsTheKeepAliveServiceWhichKeepsItsNotification() {
        setFix(30.2650, 120.1560);
        logIn();
        // logIn starts HolderService. Robolectric only records the start intent, so the service is
        // built by hand from that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HolderService.class.getName(), start.getComponent().getClassName());
        // create followed by startCommand (flags 0, startId 1) stands in for the system starting
        // the service.
        HolderService service = Robolectric.buildService(HolderService.class, start).create().startCommand(0, 1).get();
        Notification kept = shadowOf(service).getLastForegroundNotification();
        assertEquals("正在接收新订单", kept.extras.getString(Notification.EXTRA_TEXT));
        // flags is a bit set, so the ongoing-event bit is tested with a bitwise AND.
        assertTrue((kept.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void withNotificationsOffTheListStartsNoKeepAliveService() {
        setFix(30.2650, 120.1560);
        // With notifications disabled before login, the list must not start the keep-alive service
        // at all.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        logIn();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
