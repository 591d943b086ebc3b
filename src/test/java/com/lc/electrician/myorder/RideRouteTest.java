/*
 * Checks the two ways the app leads the worker to the customer, using a fixed location set by
 * setFix and the order's coordinates known to MyOrderTestBase. The first test waits for the route
 * polyline on the detail map and checks its two ends; the second taps the address, reads the start
 * and end handed to RideRouteCalculateActivity, launches it and checks the navigation path's ends
 * before exiting. Both compare coordinates to within a millionth of a degree.
 */
package com.lc.electrician.myorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.lc.electrician.R;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;

import org.junit.Test;

import java.util.List;

/** The way to the customer: the driving route on the detail map, and ride navigation from the address. */
public class RideRouteTest extends MyOrderTestBase {

    /**
     * Takes the expected latitude and longitude first and the actual pair second, each compared
     * within 1e-6 degrees.
     */
    private static void assertAt(double lat, double lng, double atLat, double atLng) {
        assertEquals(lat, atLat, 1e-6);
        assertEquals(lng, atLng, 1e-6);
    }

    @Test
    public void theDetailMapDrawsTheDrivingRouteFromTheFixToTheOrder() {
        setFix(FIX_LAT, FIX_LNG);
        MyOrderDetailAct act = openOrder("1004", MyOrderDetailAct.class);
        MapView map = act.findViewById(R.id.mapview);
        // The route is drawn only after the route search answers, so the test waits for the first
        // polyline to appear.
        idleUntil(() -> !map.getMap().getPolylines().isEmpty());
        List<LatLng> route = map.getMap().getPolylines().get(0).getPoints();
        // The route must begin at the worker's fix and end at the order's place, not the other way
        // round.
        assertAt(FIX_LAT, FIX_LNG, route.get(0).latitude, route.get(0).longitude);
        assertAt(ORDER_LAT, ORDER_LNG, route.get(route.size() - 1).latitude, route.get(route.size() - 1).longitude);
    }

    @Test
    public void tappingTheAddressRidesFromTheFixToTheOrderUntilCancelled() {
        setFix(FIX_LAT, FIX_LNG);
        MyOrderDetailAct act = openOrder("1004", MyOrderDetailAct.class);
        idleUntil(() -> text(act, R.id.tv_customer_addr).equals("教工路77号"));
        tap(act.findViewById(R.id.tv_customer_addr));
        // The address tap does not navigate by itself; it starts the ride screen with the two
        // points as extras.
        Intent intent = awaitStarted(RideRouteCalculateActivity.class);
        NaviLatLng from = intent.getParcelableExtra("start_navilatlng"), to = intent.getParcelableExtra("end_navilatlng");
        assertAt(FIX_LAT, FIX_LNG, from.getLatitude(), from.getLongitude());
        assertAt(ORDER_LAT, ORDER_LNG, to.getLatitude(), to.getLongitude());

        AMapNavi.getInstance(app).destroy(); // a singleton: start on this test's Application
        // The ride screen is launched with the very intent the detail screen built, so its start
        // and end are the ones just checked.
        RideRouteCalculateActivity ride = launch(intent);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A GPS listener being registered is taken as the sign that navigation has started and a
        // path is ready.
        idleUntil(() -> !shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()); // navigating
        List<NaviLatLng> path = AMapNavi.getInstance(app).getNaviPath().getCoordList();
        assertAt(FIX_LAT, FIX_LNG, path.get(0).getLatitude(), path.get(0).getLongitude());
        assertAt(ORDER_LAT, ORDER_LNG, path.get(path.size() - 1).getLatitude(), path.get(path.size() - 1).getLongitude());

        ((ViewGroup) ride.findViewById(R.id.navi_view)).getChildAt(0).performClick(); // 退出导航
        // Exiting closes only the navigation screen; the order detail underneath stays open.
        assertTrue(ride.isFinishing());
        assertFalse(act.isFinishing());
    }
}
