package com.lc.electrician;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.util.ClickUtils;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.common.config.AppConfig;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.login.LoginAct;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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

    // ---- the 订单 tab, list rows, dialogs and the photo picker (order workflows) ----

    /** Opens the 订单 tab, picks the worker type of order type {@code typeId}, taps order {@code orderId}'s card. */
    protected <T extends Activity> T openMyOrder(MainV2Act main, String typeId, String orderId, Class<T> detail) {
        main.findViewById(R.id.rb_tab2).performClick();
        idleUntil(() -> main.findViewById(R.id.rv_worker_type) != null && adapter(main.findViewById(R.id.rv_worker_type)).getItemCount() > 0);
        RecyclerView types = main.findViewById(R.id.rv_worker_type);
        for (int k = 0; k < adapter(types).getData().size(); k++) {
            if (typeId.equals(((UserInfo.Worker) adapter(types).getData().get(k)).ele_type_id)) row(types, k).performClick();
        }
        View[] card = new View[1];
        idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (Fragment page : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    RecyclerView rv = page.getView() == null ? null : page.getView().findViewById(R.id.rv_order_list);
                    for (int k = 0; rv != null && k < adapter(rv).getData().size(); k++) {
                        if (orderId.equals(((GrabBean) adapter(rv).getData().get(k)).orderId)) card[0] = row(rv, k);
                    }
                }
            }
            return card[0] != null;
        });
        card[0].performClick();
        return launch(awaitStarted(detail));
    }

    private static BaseQuickAdapter<?, ?> adapter(RecyclerView rv) {
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    /** The row view at adapter position {@code position}, scrolled to and laid out. */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idleUntil(() -> {
            View root = rv.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Answers the photo picker {@code act} started last as the picker does (extra "map" of PhotoData), with PNG
     * files of {@code sizes} px written here; size 0 = an empty file without extension (sent as is, refused).
     */
    protected void pickPhotos(Activity act, int... sizes) {
        Intent asked = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(PhotoVideoSelectActivity.class.getName(), asked.getComponent().getClassName());
        ArrayList<PhotoData> map = new ArrayList<>();
        for (int size : sizes) {
            File f = new File(app.getCacheDir(), "pick" + System.nanoTime() + (size == 0 ? "" : ".png"));
            try {
                if (size == 0) Files.write(f.toPath(), new byte[0]);
                else ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            map.add(new PhotoData(map.size(), f.getPath()));
        }
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("map", map));
        advance(100);
    }

    /** Taps the photo group {@code group}'s add tile in a list of item_title_and_pic rows, and picks. */
    protected void pickIntoGroup(Activity act, RecyclerView groups, int group, int... sizes) {
        RecyclerView pics = row(groups, group).findViewById(R.id.rv_survey_pic);
        row(pics, pics.getAdapter().getItemCount() - 1).findViewById(R.id.iv_pic_thumb).performClick();
        pickPhotos(act, sizes);
    }

    /** Taps a button behind ClickUtils' 2 s filter: the clock moves on, an earlier test's last tap is forgotten. */
    protected static void press(View button) {
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        advance(2100);
        button.performClick();
    }

    /** Presses {@code button} and confirms the "opera_dialog" it asks. */
    protected static void pressAndConfirm(FragmentActivity act, int button) {
        press(act.findViewById(button));
        tapInDialog(act, "opera_dialog", R.id.dialog_button2);
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Waits for the DialogFragment {@code tag} to show, and taps its view {@code buttonId}. */
    protected static void tapInDialog(FragmentActivity act, String tag, int buttonId) {
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(buttonId).performClick();
    }
}
