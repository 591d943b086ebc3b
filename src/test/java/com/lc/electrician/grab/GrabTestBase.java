/*
 * Shared setup for the grab tests. Before each test, the location and session singletons are
 * replaced with new objects and the active counter is zeroed. After each test, the base waits for
 * any location fetcher still running to go idle, so it cannot touch the next test's objects. A
 * Robolectric shadow makes the platform geocoder always present and always answer with one city.
 * Helpers simulate a GPS fix, lay out a list to read its rows, deliver push messages through the
 * push library's broadcast, tap the newest notification, drain recorded activity starts and grab
 * an order directly over HTTP.
 */
package com.lc.electrician.grab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lc.electrician.AppTestBase;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.location.LocationProvider;
import com.lc.electrician.common.report.ActiveCounter;
import com.lc.electrician.common.report.UserSession;

import com.lc.pushlib.PushManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Grab tests: a start after consent (App.onCreate inits the SDKs), a location fix from the device. */
@Config(shadows = GrabTestBase.CityGeocoder.class)
abstract class GrabTestBase extends AppTestBase {

    /** Android's geocoder on the test device: it knows the city of every point. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Returning true makes code that checks the geocoder before using it go on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Every coordinate pair gets the same single Address with only the locality set, and
            // max is ignored.
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    /** A location request still polling would read the next test's singletons: let it end in its own test. */
    @After
    public void awaitLocationDone() throws ReflectiveOperationException {
        // Reflection reads LocationCache's private fetcher. A null value means no location request
        // is in progress, so there is nothing to wait for.
        java.lang.reflect.Field fetcher = LocationCache.class.getDeclaredField("fetcher");
        fetcher.setAccessible(true);
        Object running = fetcher.get(LocationCache.getInstance());
        if (running != null) {
            // The running fetcher's private idle flag turns true when it finishes, and idleUntil
            // keeps running tasks until then.
            java.lang.reflect.Field idle = running.getClass().getDeclaredField("idle");
            idle.setAccessible(true);
            idleUntil(() -> {
                try {
                    return idle.getBoolean(running);
                } catch (IllegalAccessException e) {
                    // The lambda cannot throw a checked exception, so a reflection failure becomes
                    // an AssertionError that fails the test.
                    throw new AssertionError(e);
                }
            });
        }
    }

    /** A new process: singletons bound to an earlier test's App are dropped, no screen is counted. */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // Each class's private static instance is overwritten with a new object from its private
        // no-argument constructor, so no state from an earlier test's App survives.
        for (Class<?> c : new Class<?>[]{LocationCache.class, LocationProvider.class, UserSession.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            f.set(null, k.newInstance());
        }
        // Starts the test with no screen counted as active.
        ActiveCounter.getInstance().count = 0;
    }

    /** The device's location fix. */
    protected void setFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The rows' views (header left out), after a layout pass. */
    protected static List<View> rows(RecyclerView list) {
        // RecyclerView creates child views only for items inside its bounds. An exact 1080 by
        // 20000 layout gives room for every row, so getChildCount covers all loaded items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only order rows contain tv_order_distance, so header views fail this test and are
            // skipped.
            if (list.getChildAt(i).findViewById(com.lc.electrician.R.id.tv_order_distance) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    /**
     * Collects the text of one view per row, in row order. A row without that id fails with a
     * NullPointerException.
     */
    protected static List<String> texts(List<View> rows, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** A push message as the push channel delivers it to the app. */
    protected void push(String act, String orderId) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).putExtra(PushManager.EXTRA_TITLE, "新订单")
                .putExtra(PushManager.EXTRA_CONTENT, "附近有新订单")
                .putExtra(PushManager.EXTRA_EXTRAS, "{\"act\":\"" + act + "\",\"order_id\":\"" + orderId + "\"}"));
        // 50 ms lets the receiver run and post its notification before the test continues.
        advance(50);
    }

    /** Taps the newest notification. */
    protected void tapNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        try {
            // The last entry is taken as the newest, and sending its content intent stands in for
            // a tap. With no notifications, get(-1) throws.
            all.get(all.size() - 1).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        advance(50);
    }

    /** The classes of the activities the app asked to start, oldest first. */
    protected List<String> started() {
        List<String> out = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // getNextStartedActivity returns the newest start first, so inserting at index 0 gives
            // oldest first. Draining the queue means a later call sees only new starts.
            out.add(0, next.getComponent().getShortClassName());
        }
        return out;
    }

    /** The same worker takes the order on another device. */
    protected void takeElsewhere(String orderSn, int typeId) {
        try {
            // Posts directly to the test server's grab endpoint with the current session token,
            // outside the app's network code.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "elecworker/order/grab").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(("token=" + UserSession.getInstance().getToken() + "&order_sn=" + orderSn + "&type_id=" + typeId).getBytes());
            // Success is detected only by the substring "code":1 in the raw reply; any other reply
            // fails the test.
            if (!new String(c.getInputStream().readAllBytes()).contains("\"code\":1")) throw new AssertionError("not taken");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
