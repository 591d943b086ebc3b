/*
 * Exercises account actions from the 我的 side. Logging out clears the stored user, stops push
 * notifications and the location reports a departed order started, closes the open screens and
 * opens login; logging back in turns push and reporting on again. The electrician application is
 * filled in, validated field by field, given three photos through the app's picker and a faked
 * camera shot, and its submitted JSON and upload order are checked on the server. Helpers share
 * the main screen: depart starts order 1004's reporting, logOut goes through settings and confirms
 * the dialog, and pickPhoto relies on startedForResult to find the right pending intent.
 */
package com.lc.electrician.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.lc.baselib.base.FragmentSingleAct;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.util.IntentUtils;
import com.lc.baselib.util.StorageUtil;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.common.push.PushMessageReceiver;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.login.LoginAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;
import com.lc.pushlib.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

public class MineAccountTest extends AppTestBase {

    @Test
    public void logoutClearsTheUserTurnsPushAndLocationReportsOffClosesTheScreensAndOpensLogin() {
        setFix(30.2741, 120.1551); // before the start, whose own location request it would otherwise reset
        MainV2Act main = logIn(firstStart());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        pushMessage();
        // While logged in, the pushed message produces exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        depart(main);

        FragmentSingleAct settings = logOut(main);
        awaitStarted(LoginAct.class);
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertNull(UserSession.getInstance().getUser());
        assertNull(CommonSharedPrefs.getInstance().getObject(app, "suif", UserInfo.class));
        // A second push after logout adds none: the count is still 1.
        pushMessage();
        assertEquals(1, shadowOf(notifications).size());
        // Five minutes would cover two more reports at the 2-minute interval if reporting were
        // still running; the count staying at 1 shows it stopped.
        advance(5 * 60 * 1000);
        awaitAnswers();
        assertEquals(1, calls("user/upload_lnglat"));
    }

    @Test
    public void aDepartedOrderReportsItsLocationAgainAfterLoggingOutAndIn() {
        setFix(30.2741, 120.1551);
        MainV2Act main = logIn();
        depart(main);
        logOut(main);
        // After logging in on the login screen the logout opened, reopening order 1004 restarts
        // reporting, taking the upload count from 1 to 2.
        openMyOrder(logIn(launch(awaitStarted(LoginAct.class))), "1", "1004", MyOrderDetailAct.class);
        idleUntil(() -> calls("user/upload_lnglat") == 2);
    }

    @Test
    public void pushIsOnAgainAfterLoggingOutAndIn() {
        logOut(logIn());
        logIn(launch(awaitStarted(LoginAct.class)));
        pushMessage();
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void anApplicationWithTypesFieldsAndThreePickedPhotosReachesTheServer() throws IOException {
        CommonSharedPrefs.getInstance().putBoolean(app, "st_agress", true);
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.tv_go_register).performClick();
        FragmentSingleAct apply = launch(awaitStarted(FragmentSingleAct.class));
        // Waits for the server's answers so the type options exist before clickText looks for
        // them.
        awaitAnswers();
        clickText(apply, "保电");
        clickText(apply, "代运维");
        // Submitting with the types ticked but no name stops at the first check; after the fields
        // are typed, it stops at the first missing photo.
        apply.findViewById(R.id.btn_apply_sumbit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        type(apply.getWindow().getDecorView(), R.id.ev_user_name, "王小明");
        type(apply.getWindow().getDecorView(), R.id.ev_apply_phone, "13900001234");
        type(apply.getWindow().getDecorView(), R.id.ev_user_cert, "330100199001011234");
        type(apply.getWindow().getDecorView(), R.id.ev_user_electrician_num, "DG-2024-001");
        apply.findViewById(R.id.btn_apply_sumbit).performClick();
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());

        // as on a device, the public picture folder lies within external storage (the camera's FileProvider root)
        ShadowEnvironment.setExternalStorageDirectory(StorageUtil.getPublicDir(app, Environment.DIRECTORY_PICTURES).toPath().getParent().getParent());
        // The slots are filled in this order, and the asserts expect uploads 0, 1 and 2 to be the
        // front, back and electrician photos.
        int[] slots = {R.id.iv_user_cert_pic_front, R.id.iv_user_cert_pic_back, R.id.iv_user_electrician_pic};
        for (int slot : slots) {
            apply.findViewById(slot).performClick();
            pickPhoto(apply);
            awaitAnswers();
        }
        apply.findViewById(R.id.btn_apply_sumbit).performClick();
        idleUntil(apply::isFinishing);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.applications().get(0);
        List<String> photos = server.uploads();
        assertEquals(3, photos.size());
        // The two ticked types are sent as "2,3".
        assertEquals("2,3", sent.get("types").getAsString());
        assertEquals("王小明", sent.get("realname").getAsString());
        assertEquals("13900001234", sent.get("mobile").getAsString());
        assertEquals("330100199001011234", sent.get("sfz_sn").getAsString());
        assertEquals("DG-2024-001", sent.get("worker_sn").getAsString());
        assertEquals(photos.get(0), sent.get("sfz_front").getAsString());
        assertEquals(photos.get(1), sent.get("sfz_back").getAsString());
        assertEquals(photos.get(2), sent.get("woker_pic").getAsString());
    }

    private FragmentSingleAct openSettings(MainV2Act main) {
        main.findViewById(R.id.rb_tab4).performClick();
        // advance(0) lets the 我的 page attach so ll_setting exists before it is clicked.
        advance(0);
        main.findViewById(R.id.ll_setting).performClick();
        return launch(awaitStarted(FragmentSingleAct.class));
    }

    /** Departs on order 1004 (type 1), whose location is then reported at once and every 2 minutes. */
    private void depart(MainV2Act main) {
        MyOrderDetailAct order = openMyOrder(main, "1", "1004", MyOrderDetailAct.class);
        // The operation button is pressed only once it reads 确认出发, since the order detail loads
        // asynchronously.
        idleUntil(() -> text(order, R.id.tv_order_electrician_opera).equals("确认出发"));
        pressAndConfirm(order, R.id.tv_order_electrician_opera);
        // Departing sends the first report at once; callers rely on the count being exactly 1
        // afterwards.
        idleUntil(() -> calls("user/upload_lnglat") == 1);
    }

    /** 设置 → 退出登录, confirmed; returns the settings screen. */
    private FragmentSingleAct logOut(MainV2Act main) {
        FragmentSingleAct settings = openSettings(main);
        settings.findViewById(R.id.tv_logout).performClick();
        tapInDialog(settings, "logout", R.id.dialog_button2);
        return settings;
    }

    private void pushMessage() {
        // An explicit broadcast to PushMessageReceiver carrying a title, content and a JSON extras
        // string; advance(0) delivers it.
        app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setClass(app, PushMessageReceiver.class)
                .putExtra(PushManager.EXTRA_TITLE, "新订单").putExtra(PushManager.EXTRA_CONTENT, "附近有新订单")
                .putExtra(PushManager.EXTRA_EXTRAS, "{\"act\":\"new_order\",\"order_id\":\"1001\"}"));
        advance(0);
    }

    /** In the app's picker: the camera cell, a shot the camera saves, and the picker's answer handed back. */
    private void pickPhoto(Activity apply) throws IOException {
        // The picker is the started intent whose component is PhotoVideoSelectActivity; other
        // pending intents are skipped.
        ShadowActivity.IntentForResult toPicker = startedForResult(apply, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(PhotoVideoSelectActivity.class.getName()));
        PhotoVideoSelectActivity picker = launch(toPicker.intent);
        ((GridView) picker.findViewById(R.id.gv_photo_video)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = startedForResult(picker, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // The camera's shot is faked by writing a 40×40 PNG into IntentUtils.imageFile, the file
        // the capture intent was given.
        try (FileOutputStream out = new FileOutputStream(IntentUtils.imageFile)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data: the picker reads the saved file and then finishes with its own
        // result.
        shadowOf(picker).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // The picker's result goes to the apply screen under the request code it used, as the
        // system would deliver it.
        shadowOf(apply).callOnActivityResult(toPicker.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Drains the activity's queue of results-for-starts until an intent matches, retrying through
     * idleUntil while the queue is empty. Non-matching entries are consumed and dropped, not put
     * back. The one-element array lets the lambda keep the match across retries.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Predicate<Intent> which) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> {
            ShadowActivity.IntentForResult next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                // A miss resets the slot to null, so the loop goes on to the next queued intent.
                found[0] = which.test(next.intent) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
