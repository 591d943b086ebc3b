/*
 * Base class for app-level Robolectric tests. One StubServer per run is reset before each test,
 * AppConfig.baseUrl points at it, permissions are granted, and FileProvider and storage folders
 * are realigned. Because the main looper is PAUSED, nothing posted to it runs unless advance or
 * idleUntil runs it. So every wait polls through idleUntil, which moves the app clock in 50 ms
 * turns while HTTP threads answer. awaitStarted drains the application's queue of started intents,
 * and launch builds the activity an intent names. The other helpers drive screens as a user would:
 * clicking text or rows, answering the photo and file pickers, and setting or clearing a location
 * fix.
 */
package com.lc.electrician;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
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
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.location.LocationProvider;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.login.AppLoadingAct;
import com.lc.electrician.login.LoginAct;
import com.lc.electrician.login.PrivacyStatementDialog;
import com.lc.electrician.login.PrivacyStatementWebViewAct;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Runs the app (its own App) under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /** One server a run: ApiUrls reads AppConfig.baseUrl once, when it is first loaded. */
    protected static StubServer server;

    /**
     * The default account for logIn(); the StubServer must accept it.
     */
    protected static final String WORKER_PHONE = "13800000001";
    protected static final String WORKER_PASSWORD = "123456";

    protected App app;

    @Before
    public void pointAppAtServer() {
        // Started once and kept in a static field; later tests only reset its state, so baseUrl
        // stays the same for every test.
        if (server == null) {
            server = StubServer.start();
        } else {
            server.reset();
        }
        app = (App) RuntimeEnvironment.getApplication();
        AppConfig.baseUrl = server.baseUrl();
        // Granted on the shadow application, so the app's permission checks pass without system
        // dialogs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /** Logs the seeded worker in through LoginAct's password form, and opens MainV2Act as it asks. */
    protected MainV2Act logIn(LoginAct loginAct) {
        return logIn(loginAct, WORKER_PHONE, WORKER_PASSWORD);
    }

    protected MainV2Act logIn(LoginAct loginAct, String phone, String password) {
        // The privacy box is clicked first, and both fields are filled before the login button is
        // clicked.
        loginAct.findViewById(R.id.cb_privacy).performClick();
        ((EditText) loginAct.findViewById(R.id.ev_login_name)).setText(phone);
        ((EditText) loginAct.findViewById(R.id.ev_login_password)).setText(password);
        loginAct.findViewById(R.id.btn_login).performClick();
        // Waits while the login call answers, then builds MainV2Act from the intent the app
        // started.
        return launch(awaitStarted(MainV2Act.class));
    }

    /** The consent given at an earlier start, then a password login: the app's main screen. */
    protected MainV2Act logIn() {
        return logIn(WORKER_PHONE, WORKER_PASSWORD);
    }

    /** Logs in as that account through LoginAct's password form (the consent stored at an earlier start). */
    protected MainV2Act logIn(String phone, String password) {
        // Written before LoginAct is built, so the app sees consent as already given.
        CommonSharedPrefs.getInstance().putBoolean(app, "st_agress", true);
        app.initThirdPartySdk(); // what App.onCreate does when it finds the consent stored
        // setup() takes the activity through create, start and resume.
        return logIn(Robolectric.buildActivity(LoginAct.class).setup().get(), phone, password);
    }

    /**
     * Runs the main looper, with the app's clock moving on 50 ms a turn, until the condition holds
     * (the calls in flight answer meanwhile), 30 s of real time at most.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        // A real-time bound, separate from the app clock: 30 s of waiting is about 1000 turns,
        // with each turn moving the app clock 50 ms and sleeping 20 ms. An app delay of 2 s
        // therefore elapses after 40 turns.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            advance(50);
            // Checked after advancing, so tasks posted by a finished answer run before the
            // condition is tested. A condition met on the last turn still passes, because the
            // timeout is checked afterwards.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            try {
                // The sleep gives background threads (HTTP calls, file writes) real time to
                // progress between turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the app's clock on, running what falls due. */
    protected static void advance(long millis) {
        // Runs every main-looper task due within the interval; advance(0) runs only those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the app to ask for the activity, and returns its intent. */
    protected Intent awaitStarted(Class<? extends Activity> cls) {
        // Matches on the component's class name, so intents without a component never match.
        return awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            // The cast is unchecked: if T is not the named class, the ClassCastException appears
            // in the caller.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity whose intent matches (e.g. one with no component), and returns it. */
    protected Intent awaitStarted(Predicate<Intent> matches) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // Drains the whole queue on each turn. Non-matching intents are discarded and lost to
            // later calls, and if several match, the last one wins.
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
        // The whole text must be equal, not merely contain the given text.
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
        // Assumes no consent is stored yet, since only then does the splash show the dialog.
        AppLoadingAct splash = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        consentDialog(splash).getDialog().findViewById(R.id.dialog_agree).performClick();
        return launch(awaitStarted(LoginAct.class));
    }

    /** The privacy dialog that the splash of a first start shows, once it shows. */
    protected static PrivacyStatementDialog consentDialog(AppLoadingAct splash) {
        // Waits until the fragment tagged "agree_dialog" is added.
        idleUntil(() -> splash.getSupportFragmentManager().findFragmentByTag("agree_dialog") != null);
        return (PrivacyStatementDialog) splash.getSupportFragmentManager().findFragmentByTag("agree_dialog");
    }

    /** Waits for the app to open an agreement page, opens it, and checks its title and that it loads the server's doc_code page. */
    protected void assertPage(String title, String docCode) {
        // For example, a docCode of "x" must load baseUrl + "elecworker/auth/get_page?doc_code=x"
        // in the page's WebView.
        PrivacyStatementWebViewAct page = launch(awaitStarted(PrivacyStatementWebViewAct.class));
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(server.baseUrl() + "elecworker/auth/get_page?doc_code=" + docCode,
                shadowOf((WebView) page.findViewById(R.id.web_view_detail)).getLastLoadedUrl());
    }

    /** Types the text into the field with the id under root (an activity's decor view or a fragment's view). */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** After a layout pass, clicks the view that shows the text, or the list row or button that holds it. */
    protected static void clickText(Activity activity, String text) {
        // Runs pending tasks first, so views they add or change are laid out too.
        advance(0);
        View decor = activity.getWindow().getDecorView();
        // RecyclerView creates row views only during layout, so without this pass the text in list
        // rows would not be found.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        // This flag matches views whose text contains the given text, ignoring case; the first one
        // in traversal order is used.
        decor.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        View v = found.get(0);
        // Climbs to the nearest ancestor that has a click listener. If there is none, the loop
        // stops at the decor view, and the decor view is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** How often the app called the server's path, as the server records it (e.g. "order/grabsV2", "user/upload_lnglat"). */
    protected static long calls(String path) {
        // Counts entries exactly equal to the path, one per recorded call.
        return server.calls().stream().filter(path::equals).count();
    }

    /** Waits until no call of the app's HTTP client is in flight, then runs what their answers posted. */
    protected static void awaitAnswers() {
        // The dispatcher of the app's shared HTTP client; both running and queued calls must reach
        // zero.
        okhttp3.Dispatcher calls = com.lc.baselib.net.request.HttpClient.getInstance().getClient().dispatcher();
        idleUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        // Runs what the last callbacks posted just before the counts reached zero.
        advance(0);
    }

    // ---- the 订单 tab, list rows and the photo picker (order workflows) ----

    /**
     * Opens the 订单 tab of {@code main}, picks the worker type whose order type is {@code typeId} (e.g. "50"),
     * taps the card of {@code orderId} in the list and returns the detail screen ({@code detail}) the app opens.
     */
    protected <T extends Activity> T openMyOrder(MainV2Act main, String typeId, String orderId, Class<T> detail) {
        // Opens the second tab; its worker-type list loads from the server.
        main.findViewById(R.id.rb_tab2).performClick();
        idleUntil(() -> itemCount(main.findViewById(R.id.rv_worker_type)) > 0);
        RecyclerView types = main.findViewById(R.id.rv_worker_type);
        BaseQuickAdapter<?, ?> typeAdapter = (BaseQuickAdapter<?, ?>) types.getAdapter();
        for (int k = 0; k < typeAdapter.getData().size(); k++) {
            // Clicks every row whose ele_type_id matches, with no break. If none matches, nothing
            // is clicked and the wait below times out.
            if (typeId.equals(((UserInfo.Worker) typeAdapter.getData().get(k)).ele_type_id)) row(types, k).performClick();
        }
        RecyclerView[] list = new RecyclerView[1];
        int[] at = new int[1];
        // Searches the child fragments of every added top-level fragment for an rv_order_list
        // whose adapter data holds a GrabBean with the orderId.
        idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only added fragments are asked for their child manager; an unattached fragment
                // throws on that call.
                for (Fragment page : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    RecyclerView rv = page.getView() == null ? null : page.getView().findViewById(R.id.rv_order_list);
                    List<?> orders = rv == null ? null : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
                    for (int k = 0; orders != null && k < orders.size(); k++) {
                        if (orderId.equals(((GrabBean) orders.get(k)).orderId)) {
                            list[0] = rv;
                            at[0] = k;
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        // The row is fetched through row(), so it is scrolled to and bound before the click.
        row(list[0], at[0]).performClick();
        return launch(awaitStarted(detail));
    }

    private static int itemCount(RecyclerView rv) {
        // Gives 0 for a missing view or adapter, so the condition keeps waiting instead of
        // throwing.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row view at adapter position {@code position} (scrolled to and laid out). */
    protected static View row(RecyclerView rv, int position) {
        // Scrolling only asks for the position; the loop below keeps measuring and laying out
        // until the row's holder is bound.
        rv.scrollToPosition(position);
        idleUntil(() -> {
            View root = rv.getRootView();
            // Uses the root's own size once it has one, and 720 x 1280 before the first layout.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Answers the photo picker that {@code act} started last, as the picker does: extra "map" with one
     * PhotoData per file; the files are small PNGs written here ({@code sizes} in px; 0 = an empty file).
     */
    protected void pickPhotos(Activity act, int... sizes) {
        // Does not wait: the picker must already have been started for a result.
        Intent asked = shadowOf(act).getNextStartedActivityForResult().intent;
        if (!asked.getComponent().getClassName().equals(PhotoVideoSelectActivity.class.getName())) {
            throw new AssertionError("the picker was not opened: " + asked);
        }
        ArrayList<PhotoData> map = new ArrayList<>();
        for (int size : sizes) {
            // one name, as cameras give it, in an album folder of its own
            File f = new File(new File(app.getCacheDir(), "album" + System.nanoTime()), "IMG_0001" + (size == 0 ? "" : ".png"));
            f.getParentFile().mkdirs();
            try {
                if (size == 0) Files.write(f.toPath(), new byte[0]);
                else if (!ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f)) throw new IOException("no png writer");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // PhotoData indexes run 0, 1, … in the order of sizes.
            map.add(new PhotoData(map.size(), f.getPath()));
        }
        // Delivered as the result of the picker's own intent, so the activity's result handling
        // matches its request.
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("map", map));
        advance(100);
    }

    /**
     * Taps a button the app guards with ClickUtils' 2 s double-tap filter: the clock moves on first, and
     * the last tap of an earlier test (its clock starts over) is forgotten.
     */
    protected static void press(View button) {
        // The static field would otherwise keep a time from an earlier test's clock. The 2100 ms
        // advance clears the 2 s window with 100 ms to spare.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        advance(2100);
        button.performClick();
    }

    // ---- shown texts, dialogs, and the system file picker ----

    /**
     * FileProvider keeps the roots of its first use while each test has new folders; and the public
     * folders lie under external storage, as on a device (Robolectric puts them apart).
     */
    @Before
    public void alignFileStorage() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Sets external storage to the parent of the public Downloads folder, so that folder lies
        // under it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The view {@code id} of the dialog that {@code act} shows under {@code tag}, once it shows. */
    protected static <V extends View> V inDialog(FragmentActivity act, String tag, int id) {
        // The fragment must be a DialogFragment whose Dialog already exists; getDialog stays null
        // until the dialog is created.
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    /** Taps {@code field} and picks row {@code position} of the list dialog it opens under {@code tag}. */
    protected static void choose(FragmentActivity act, int field, String tag, int position) {
        act.findViewById(field).performClick();
        // The list in the chooser dialog has id rv_choose_values; the row is scrolled to and laid
        // out before the click.
        row(inDialog(act, tag, R.id.rv_choose_values), position).performClick();
        advance(100);
    }

    /**
     * Answers the system file picker (ACTION_GET_CONTENT) that {@code act} opens with a content Uri of a file
     * named {@code name} holding {@code data}, as a document provider would.
     */
    protected void pickFile(Activity act, String name, byte[] data) {
        Intent[] asked = new Intent[1];
        idleUntil(() -> {
            // Intents for result other than ACTION_GET_CONTENT are taken from the queue and
            // skipped; asked[0] keeps the last one examined.
            ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
            return next != null && Intent.ACTION_GET_CONTENT.equals((asked[0] = next.intent).getAction());
        });
        // Overwrites any earlier file of that name in the cache folder.
        File f = new File(app.getCacheDir(), name);
        try {
            Files.write(f.toPath(), data);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The authority is the package name plus ".fileprovider"; clearing sCache in
        // alignFileStorage makes it resolve against this test's cache folder.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", f);
        shadowOf(act).receiveResult(asked[0], Activity.RESULT_OK, new Intent().setData(uri));
        advance(100);
    }

    /**
     * While {@code broken[0]} holds, a read of the file that {@link #pickFile} gave as {@code name} breaks
     * off after 4 bytes, as when the provider revokes access.
     */
    protected void breakReads(String name, boolean[] broken) {
        // Builds the same Uri that pickFile handed over, so the supplier is registered for it.
        Uri picked = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(app.getCacheDir(), name));
        // The supplier runs on each open, so changing broken[0] takes effect from the next open.
        // While it is set, the stream gives 4 '%' bytes and then throws.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> !broken[0] ? null : new InputStream() {
            int left = 4;

            @Override
            public int read() throws IOException {
                if (left-- <= 0) throw new IOException("access revoked");
                return '%';
            }
        });
    }

    /** Taps the photo group {@code group}'s add tile in a list of item_title_and_pic rows, and picks. */
    protected void pickIntoGroup(Activity act, RecyclerView groups, int group, int... sizes) {
        // The add tile is taken to be the last item of the group's rv_survey_pic list.
        RecyclerView pics = row(groups, group).findViewById(R.id.rv_survey_pic);
        row(pics, pics.getAdapter().getItemCount() - 1).findViewById(R.id.iv_pic_thumb).performClick();
        pickPhotos(act, sizes);
    }

    /** Presses {@code button} and confirms the "opera_dialog" it asks. */
    protected static void pressAndConfirm(FragmentActivity act, int button) {
        press(act.findViewById(button));
        // Confirms with dialog_button2 of the dialog tagged "opera_dialog".
        tapInDialog(act, "opera_dialog", R.id.dialog_button2);
    }

    /** Waits for the DialogFragment {@code tag} to show, and taps its view {@code buttonId}. */
    protected static void tapInDialog(FragmentActivity act, String tag, int buttonId) {
        inDialog(act, tag, buttonId).performClick();
    }

    /** The device has no location fix: the app's location cache and client forget any earlier one. */
    protected void noFix() {
        // They are singletons holding the Application of the run's first test: they start afresh on this test's.
        try {
            // Swaps the static LocationCache instance for a new one and clears the provider's
            // lastLocation.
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
        // Called after the swap, so the new cache is bound to this test's application.
        LocationCache.getInstance().init(app);
    }

    /** Gives the device a GPS and network fix at (lat, lng), which the AMap location stand-in reads. */
    protected void setFix(double lat, double lng) {
        noFix();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix is posted for both GPS and network providers, with 5 m accuracy and the
        // current time.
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
