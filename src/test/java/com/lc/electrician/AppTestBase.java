package com.lc.electrician;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lc.electrician.common.config.AppConfig;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.login.AppLoadingAct;
import com.lc.electrician.login.LoginAct;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
        app.initThirdPartySdk(); // what App.onCreate does when it finds the consent stored
        return logIn(Robolectric.buildActivity(LoginAct.class).setup().get());
    }

    /**
     * Runs the main looper, with the app's clock moving on 50 ms a turn, until the condition holds
     * (the calls in flight answer meanwhile), 30 s of real time at most.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            advance(50);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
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

    /** Waits for the app to start an activity whose intent matches (e.g. one with no component), and returns it. */
    protected Intent awaitStarted(Predicate<Intent> matches) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (matches.test(next)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first TextView under root (depth first) that shows exactly text, or null. */
    protected static TextView findText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first start: the splash's privacy dialog agreed to (the SDKs, push included, start), then the login screen it opens. */
    protected LoginAct firstStart() {
        AppLoadingAct splash = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        idleUntil(() -> splash.getSupportFragmentManager().findFragmentByTag("agree_dialog") != null);
        ((androidx.fragment.app.DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("agree_dialog"))
                .getDialog().findViewById(R.id.dialog_agree).performClick();
        return launch(awaitStarted(LoginAct.class));
    }

    /** Types the text into the field with the id under root (an activity's decor view or a fragment's view). */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** After a layout pass, clicks the view that shows the text, or the list row or button that holds it. */
    protected static void clickText(Activity activity, String text) {
        advance(0);
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        decor.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Waits until no call of the app's HTTP client is in flight, then runs what their answers posted. */
    protected static void awaitAnswers() {
        okhttp3.Dispatcher calls = com.lc.baselib.net.request.HttpClient.getInstance().getClient().dispatcher();
        idleUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        advance(0);
    }
}
