/*
 * Tests AppUpdater's update flow through AppTestBase. The StubServer is given the latest version
 * and package bytes, and the app starts through the splash with consent stored. The tests then
 * follow the UPVersionDialog tagged "normal_version" on the next screen: its buttons, download
 * progress, notifications and toasts, and the ACTION_VIEW install intent. Partial downloads are
 * named from the md5 of the package URL plus ".p", and some tests write that file first to
 * exercise resume and the 416 answer. AppUpdater.pendingUpdate is static, so it is cleared after
 * each test.
 */
package com.lc.electrician.common.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lc.baselib.util.HashUtil;
import com.lc.baselib.util.StorageUtil;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.dialog.UPVersionDialog;
import com.lc.electrician.login.AppLoadingAct;
import com.lc.electrician.login.LoginAct;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

public class AppUpdaterTest extends AppTestBase {

    @After
    public void forgetPendingUpdate() {
        // Otherwise an update found in one test would show on the next test's first screen.
        AppUpdater.pendingUpdate = null;
    }

    /** A real package of this app: the resource package the build made (its manifest names com.lc.electrician). */
    private static byte[] appPackage() throws IOException {
        Properties p = new Properties();
        // The build puts this properties file on the test classpath; android_resource_apk holds
        // the path of the resource package.
        try (InputStream in = AppUpdaterTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            p.load(in);
        }
        return Files.readAllBytes(Paths.get(p.getProperty("android_resource_apk")));
    }

    /** A start of the app with consent given: the splash, then the screen it opens. */
    private <T extends FragmentActivity> T start(Class<T> next) {
        // Consent is stored before the splash is built, so the splash skips the privacy dialog and
        // opens the next screen.
        CommonSharedPrefs.getInstance().putBoolean(app, "st_agress", true);
        Robolectric.buildActivity(AppLoadingAct.class).setup();
        return launch(awaitStarted(next));
    }

    private static UPVersionDialog updateDialog(FragmentActivity act) {
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("normal_version") != null);
        return (UPVersionDialog) act.getSupportFragmentManager().findFragmentByTag("normal_version");
    }

    private static String text(UPVersionDialog d, int id) {
        return ((TextView) d.getDialog().findViewById(id)).getText().toString();
    }

    private File partFile(String url) {
        // For example, baseUrl + "files/app-v2.apk" gives md5 of that string + ".p" in the
        // Downloads storage folder.
        return new File(StorageUtil.getStorageDir(app, Environment.DIRECTORY_DOWNLOADS), HashUtil.md5(url) + ".p");
    }

    /** Waits for the installer, and returns the bytes of the package it was handed. */
    private byte[] installed() throws IOException {
        // Matched by ACTION_VIEW; the type and the FileProvider authority are checked, and the
        // bytes are read through the content resolver.
        Intent install = awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.lc.electrician.fileprovider", install.getData().getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            return in.readAllBytes();
        }
    }

    @Test
    public void launchKeepsSplashImageAndPendingUpdateThatLoginShows() {
        // With 0 as the second argument the dialog keeps its close button; the forced test passes
        // 1 and expects it gone.
        server.setLatestVersion(2, 0, null);
        LoginAct login = start(LoginAct.class);
        // The splash stores the server's image URL under "ld".
        assertEquals(server.baseUrl() + "files/splash.png", CommonSharedPrefs.getInstance().getString(app, "ld"));
        UPVersionDialog dialog = updateDialog(login);
        assertEquals("1. 优化接单体验\n2. 修复已知问题", text(dialog, R.id.tv_up_content));
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.iv_close_dialog).getVisibility());

        // the next start shows the kept image (360 x 640) instead of the placeholder
        ImageView bg = Robolectric.buildActivity(AppLoadingAct.class).setup().get().findViewById(R.id.iv_bg);
        Drawable placeholder = app.getDrawable(R.mipmap.loading_def);
        // Waits until the drawable no longer has the placeholder's height, then checks that it is
        // taller than it is wide.
        idleUntil(() -> bg.getDrawable() != null && bg.getDrawable().getIntrinsicHeight() != placeholder.getIntrinsicHeight());
        assertTrue(bg.getDrawable().getIntrinsicHeight() > bg.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void forcedUpdateHasNoCloseButtonAndRefusingItLogsOutOnce() {
        // Logs in first, so the start leads to MainV2Act instead of LoginAct.
        logIn();
        server.setLatestVersion(2, 1, null);
        MainV2Act main = start(MainV2Act.class);
        UPVersionDialog dialog = updateDialog(main);
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.iv_close_dialog).getVisibility());

        // Back on the forced dialog counts as refusing the update.
        dialog.getDialog().onBackPressed();
        advance(100);
        int logins = 0;
        // Drains every started activity and counts the LoginAct intents; exactly one is expected.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(LoginAct.class.getName())) logins++;
        }
        assertEquals(1, logins);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void okDownloadsWithProgressResumesThePartAndHandsItToTheInstaller() throws IOException {
        byte[] apk = appPackage();
        // For example, a 1001-byte package gives half = 500: the part holds bytes 0–499, and the
        // served copy has those bytes zeroed.
        int half = apk.length / 2;
        // the part on disk is the package's first half; the served copy's first half is spoilt, so
        // only a download that resumes after the part yields a valid package
        byte[] served = apk.clone();
        Arrays.fill(served, 0, half, (byte) 0);
        server.setLatestVersion(2, 1, served);
        Files.write(partFile(server.baseUrl() + "files/app-v2.apk").toPath(), Arrays.copyOf(apk, half));
        LoginAct login = start(LoginAct.class);
        UPVersionDialog dialog = updateDialog(login);

        dialog.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.my_progress_bar).getVisibility());
        // The dialog must show 0% right after OK is clicked.
        assertNotNull(findText(dialog.getDialog().getWindow().getDecorView(), "已下载0%"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("app_media", n.getChannelId());
        // Progress is shown in the notification on channel "app_media", with a maximum of 100.
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        assertArrayEquals(apk, installed());
        assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertEquals("立即安装", text(dialog, R.id.btn_dialog_ok));
        // The progress notification is gone once the download finishes.
        assertEquals(0, shadowOf(nm).size());

        // the downloaded package is kept: 立即安装 hands it over again without a new download
        dialog.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertArrayEquals(apk, installed());
    }

    @Test
    public void failedDownloadShowsItsMessageAndRetrySucceeds() throws IOException {
        byte[] apk = appPackage();
        server.setLatestVersion(2, 1, apk);
        // a part as long as the package, left by a download stopped before it was renamed: the
        // server answers 416 to its range
        Files.write(partFile(server.baseUrl() + "files/app-v2.apk").toPath(), apk);
        LoginAct login = start(LoginAct.class);
        UPVersionDialog dialog = updateDialog(login);

        dialog.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // Waits until the button offers to download again and is visible.
        idleUntil(() -> "重新下载".equals(text(dialog, R.id.btn_dialog_ok))
                && dialog.getDialog().findViewById(R.id.btn_dialog_ok).getVisibility() == View.VISIBLE);
        assertEquals("下载失败，请查看网络情况", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(dialog.getDialog().getWindow().getDecorView(), "下载失败"));

        dialog.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertArrayEquals(apk, installed());
    }

    @Test
    public void aDownloadThatIsNotThisAppsPackageFailsItsCheckAndIsDeleted() {
        server.setLatestVersion(2, 1, null); // bytes that are no package
        LoginAct login = start(LoginAct.class);
        UPVersionDialog dialog = updateDialog(login);

        dialog.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
        idleUntil(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("立即升级", text(dialog, R.id.btn_dialog_ok));
        String url = server.baseUrl() + "files/app-v2.apk";
        // After the failed check, no package file may remain under md5(url) + ".apk".
        assertFalse(new File(StorageUtil.getStorageDir(app, Environment.DIRECTORY_DOWNLOADS), HashUtil.md5(url) + ".apk").exists());
    }
}
