package com.lc.electrician;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.lc.electrician.common.config.AppConfig;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.location.LocationProvider;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.login.LoginAct;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app (its own App) under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /** One server a run: ApiUrls reads AppConfig.baseUrl once, when it is first loaded. */
    protected static StubServer server;

    protected static final String WORKER_PHONE = "13800000001";
    protected static final String WORKER_PASSWORD = "123456";

    protected App app;

    @Before
    public void pointAppAtServer() {
        if (server == null) {
            server = StubServer.start();
        }
        server.reset();
        app = (App) RuntimeEnvironment.getApplication();
        AppConfig.baseUrl = server.baseUrl();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /** Logs the seeded worker in through LoginAct's password form, and opens MainV2Act as it asks. */
    protected MainV2Act logIn(LoginAct loginAct) {
        loginAct.findViewById(R.id.cb_privacy).performClick();
        ((EditText) loginAct.findViewById(R.id.ev_login_name)).setText(WORKER_PHONE);
        ((EditText) loginAct.findViewById(R.id.ev_login_password)).setText(WORKER_PASSWORD);
        loginAct.findViewById(R.id.btn_login).performClick();
        return launch(awaitStarted(MainV2Act.class));
    }

    /** The consent given at an earlier start, then a password login: the app's main screen. */
    protected MainV2Act logIn() {
        CommonSharedPrefs.getInstance().putBoolean2(app, "st_agress", true);
        app.initThirdPartySdk(); // what App.onCreate does at a start that finds the consent stored
        return logIn(Robolectric.buildActivity(LoginAct.class).setup().get());
    }

    /**
     * Runs the main looper, with the app's clock moving on 50 ms a turn, until the condition holds
     * (the calls in flight answer meanwhile), 10 s of real time at most.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            advance(50);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the app's clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the app to ask for the activity, and returns its intent. */
    protected Intent awaitStarted(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The device has no location fix: the app's location cache and client forget any earlier one. */
    protected void noFix() {
        // They are singletons holding the Application of the run's first test: they start afresh on this test's.
        try {
            Field cache = LocationCache.class.getDeclaredField("instance");
            cache.setAccessible(true);
            cache.set(null, new LocationCache());
            Field last = LocationProvider.class.getDeclaredField("lastLocation");
            last.setAccessible(true);
            last.set(LocationProvider.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LocationProvider.getInstance().stopLocation();
        LocationCache.getInstance().init(app);
    }

    /** Gives the device a GPS and network fix at (lat, lng), which the AMap location stand-in reads. */
    protected void setFix(double lat, double lng) {
        noFix();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
        }
    }
}
