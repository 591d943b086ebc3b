/*
 * Checks the server for a newer build of the app, prompts the user, downloads the APK into the
 * app's downloads directory and hands it to the system installer. fetchVersion posts the installed
 * version code and stores any returned update in the static pendingUpdate. When a FragmentManager
 * is given, it then calls checkUpdate, which chooses a dialog label from whether a verified APK is
 * already on disk, or starts a silent Wi-Fi download at launch. Each AppUpdater instance drives
 * one download, mirroring progress into a notification and an optional attached UPVersionDialog.
 * Downloads are named by the hash of their URL, so getDownloadedFile can find them again later and
 * rejects files whose MD5 or package name does not match.
 */
package com.lc.electrician.common.report;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;

import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.util.DeviceUtils;
import com.lc.baselib.util.HashUtil;
import com.lc.baselib.util.IntentUtils;
import com.lc.baselib.util.NetworkUtil;
import com.lc.baselib.util.StorageUtil;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.App;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.LoadingRequest;
import com.lc.electrician.common.bean.LoadingResult;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.UPVersionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Each instance holds the state of one download: showing decides whether progress and results
 * reach the notification, dialog and toasts, and dialog is dropped once it is found not visible or
 * the download ends.
 */
public class AppUpdater {

    /**
     * 为1时校验MD5，校验失败删除已下载的文件
     */
    public static int verifyMd5 = 1;

    /**
     * Button labels passed to UPVersionDialog: install now, upgrade now and download again; the
     * caller picks one by whether a verified APK already exists or the last download failed.
     */
    private static String installLabel = "立即安装";
    private static String upgradeLabel = "立即升级";
    private static String retryLabel = "重新下载";

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Notification notification;
    private ProgressDialog progressDialog;

    /**
     * Set only by startDownload; while false, updateProgress returns at once and the download
     * callbacks show no toast or button, only clearing the notification.
     */
    private boolean showing = false;
    private String url;
    private final String md5;
    String downloadUrl;
    private Context context;
    /**
     * Optional prompt that mirrors progress; set by attachDialog and cleared by dismiss or by
     * updateProgress when it is no longer visible, so later callbacks stop touching it.
     */
    private UPVersionDialog dialog;

    public AppUpdater(Context context, String url, String md5) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later the notification appears only if a channel with the id app_media
        // exists.
        notificationBuilder = new NotificationCompat.Builder(context, "app_media");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        notificationBuilder.setContentTitle(context.getString(R.string.version_download));
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and
        // Intent before creating this one; with setAutoCancel the notification is removed when
        // tapped.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context,
                0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT));
        notificationBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_LIGHTS);
        notificationBuilder.setOnlyAlertOnce(true);
        // Starts as an indeterminate bar; updateProgress switches it to a determinate 0 to 100
        // bar.
        notificationBuilder.setProgress(0, 0, true);
        notification = notificationBuilder.build();

        this.url = url;
        this.md5 = md5;

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("doing..");
        progressDialog.setCancelable(false);
    }

    public static AppUpdater create(Context context, String url, String md5) {
        return new AppUpdater(context, url, md5);
    }

    public void start() {
        startDownload(true);
    }

    /**
     * The dialog is bound before starting, so the first updateProgress(0) already reaches it; this
     * path always runs a visible download.
     */
    public void attachDialog(UPVersionDialog dialog) {
        this.dialog = dialog;
        start();
    }

    /**
     * With visible false this is a background download: any notification and dialog are cleared
     * first and showing stays false, so the finished file is neither announced nor installed, only
     * left on disk for a later getDownloadedFile.
     */
    public void startDownload(boolean visible) {
        showing = visible;
        if (visible) {
            updateProgress(0);
        } else {
            dismiss();
        }
        downloadApk(url);
    }

    private void updateProgress(int progress) {
        if (!showing) {
            return;
        }

        // At 25 the title becomes the version_download text plus " 25%" and the bar is set to 25
        // of 100; the notification id is the app_name resource id, the same id dismiss cancels.
        notificationBuilder.setContentTitle(context.getString(R.string.version_download) + " " + progress + "%");
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(R.string.app_name, notificationBuilder.build());
        if (dialog != null && dialog.isVisible()) {
            dialog.setProgress(progress);
        } else {
            dialog = null;
        }
    }

    public void dismiss() {
        notificationManager.cancel(R.string.app_name);
        dialog = null;
    }

    private void downloadApk(final String url) {
        downloadUrl = url;

        // 获取存储卡路径
        String savePath = StorageUtil.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (savePath == null) {
            return;
        } else {
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is the hash of the URL plus .apk, so the same URL always maps to the
            // same file and later lookups need no stored state.
            savePath = savePath + "/" + HashUtil.md5(url) + ".apk";
        }

        try {
            FileDownloader.getInstance().download(url, savePath, new FileDownloader.DownloadListener() {
                @Override
                public void onProgress(long position, long max) {
                    // Long arithmetic keeps position * 100 from overflowing on large files; e.g.
                    // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                    int progress = (int) (position * 100 / max);
                    updateProgress(progress);
                }

                @Override
                public void onSuccess(File file) {
                    // The file is looked up again through getDownloadedFile so it passes the MD5
                    // and package-name checks before install; a failing file is deleted there and
                    // the user gets the upgrade label to try again.
                    if (file != null && showing) {
                        File downloadedFile = getDownloadedFile(context, url, md5);
                        if (downloadedFile != null && downloadedFile.exists()) {
                            if (dialog != null && dialog.isVisible()) {
                                dialog.hideProgress();
                                dialog.showOkButton(installLabel);
                            }
                            ToastUtil.showToast(context.getString(R.string.download_success));
                            IntentUtils.installApk(context, file.getAbsolutePath());
                        } else {
                            if (dialog != null && dialog.isVisible()) {
                                dialog.hideProgress();
                                dialog.showOkButton(upgradeLabel);
                            }
                            ToastUtil.showToast("安装包校验失败");
                        }
                    } else if (showing) {
                        if (dialog != null && dialog.isVisible()) {
                            dialog.hideProgress();
                            dialog.showOkButton(upgradeLabel);
                        }
                        ToastUtil.showToast(context.getString(R.string.download_fail, "unknown"));
                    }
                    // Runs for visible and background downloads alike, so the notification is
                    // always cleared and the dialog detached once the download ends.
                    dismiss();
                }

                @Override
                public void onFailure(Throwable error) {
                    if (showing) {
                        if (dialog != null && dialog.isVisible()) {
                            dialog.showDownloadFailed();
                            dialog.showOkButton(retryLabel);
                        }
                        ToastUtil.showToast("下载失败，请查看网络情况");
                    }

                    // An IOException whose message contains code=416 (HTTP Range Not Satisfiable)
                    // leads to removing the .p file in the downloads folder that carries the same
                    // URL hash as the .apk.
                    if (error != null && (error instanceof IOException)) {
                        String msg = error.getMessage();
                        if (msg != null && msg.contains("code=416")) {
                            String savePath = StorageUtil.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                            File file = new File(savePath, HashUtil.md5(url) + ".p");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    dismiss();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the download are only logged.
            e.printStackTrace();
        }
    }

    /**
     * Works on the static pendingUpdate set by fetchVersion and does nothing without one. When
     * isUp is 1, declining logs the user out (see showUpdateDialog) and the dialog is always
     * shown. Otherwise an existing valid APK gets the install label, a launch check with attempts
     * at 0 drops the pending update and downloads silently only on Wi-Fi, and any other case
     * offers the upgrade label.
     */
    public static void checkUpdate(final Activity activity, FragmentManager fm, boolean isLaunchUpdate) {
        LoadingResult.AppUpdate newUpdate = pendingUpdate;
        if (newUpdate != null) {
            String downloadUrl = newUpdate.downloadUrl;
            String description = newUpdate.description;
            int isUp = newUpdate.isUp;
            String md5 = "";
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }

            if (isUp == 1) {
                String nextLabel = installLabel;
                // md5 is the empty local above, so this branch runs and getDownloadedFile applies
                // only the package-name check; the install label stays only when a matching APK is
                // already present.
                if (TextUtils.isEmpty(md5)) {
                    File file = getDownloadedFile(activity, downloadUrl, md5);
                    if (file == null || !file.exists()) {
                        nextLabel = upgradeLabel;
                    }
                } else {
                    nextLabel = "";
                }

                showUpdateDialog(activity, fm, downloadUrl, nextLabel, description, isUp, md5);
            } else {
                File file = getDownloadedFile(activity, downloadUrl, md5);
                if (file != null && file.exists()) {
                    showUpdateDialog(activity, fm, downloadUrl, installLabel, description, isUp, md5);
                } else if (isLaunchUpdate && attempts == 0) {
                    if (NetworkUtil.getNetworkType(activity) == NetworkUtil.NetworkType.wifi) {
                        AppUpdater.create(activity, downloadUrl, md5).startDownload(false);
                    }
                    pendingUpdate = null;
                } else {
                    showUpdateDialog(activity, fm, downloadUrl, upgradeLabel, description, isUp, md5);
                }
            }
        }
    }

    /**
     * Not a launch check, so this overload never starts the silent download.
     */
    public static void checkUpdate(Activity activity, FragmentManager fm) {
        checkUpdate(activity, fm, false);
    }

    /**
     * Returns the cached APK for url, or null. With verifyMd5 at 1 and a 32-character expected
     * hash, a case-insensitive match returns the file at once and a mismatch deletes it; an
     * exception while hashing leaves isValid true and falls through. Any remaining file must parse
     * as an archive whose package name equals this app's, or it is deleted.
     */
    private static File getDownloadedFile(Context context, String url, String md5) {
        String fileName = HashUtil.md5(url) + ".apk";
        String savePath = StorageUtil.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File file = new File(savePath, fileName);
        if (!file.exists()) {
            return null;
        }

        boolean isValid = true;
        if (verifyMd5 == 1 && !TextUtils.isEmpty(md5) && md5.length() == 32) {
            try {
                String fileMd5 = fileMd5(file);
                // fileMd5 always returns lowercase hex, so lowering the expected value lets an
                // uppercase server hash match.
                if (md5.toLowerCase().equals(fileMd5)) {
                    return file;
                } else {
                    file.delete();
                    isValid = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // isValid is false only after a mismatch deletion; otherwise either no hash check ran or
        // hashing threw.
        if (isValid && file.exists()) {
            if (!isValidPackage(context, file)) {
                file.delete();
                return null;
            } else {
                return file;
            }
        }
        return null;
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns 32 lowercase hex characters, or null
     * when the file is null or missing.
     */
    public static String fileMd5(File file) throws NoSuchAlgorithmException, IOException {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream fis;
        byte[] buffer = new byte[1024];
        int numRead;
        StringBuffer fileMd5 = new StringBuffer();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        fis = new FileInputStream(file);
        try {
            while ((numRead = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, numRead);
            }
        } finally {
            // Closes the stream even when a read throws.
            fis.close();
        }
        byte[] b = md5.digest();
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps two with a leading zero;
            // e.g. byte 0x0A gives 266, "10a", then "0a".
            fileMd5.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
        }

        return fileMd5.toString().toLowerCase();
    }

    private static boolean isValidPackage(Context context, File f) {
        if (f == null || !f.exists()) {
            return false;
        }

        String apkFilePath = f.getAbsolutePath();
        // resolve package
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file that does not parse as an APK, e.g. a
        // truncated download.
        PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            return false;
        }
        // A parsed archive is accepted only when its package name equals this app's, so an APK for
        // another app at the same path is refused.
        if (!info.packageName.equals(DeviceUtils.getPackageName(context))) {
            return false;
        }
        return true;
    }

    /**
     * Shows nothing unless pendingUpdate is set. Button 1 installs a valid cached APK, dismissing
     * the dialog only for isUp 0, or else starts a visible download bound to this dialog,
     * dismissing it first for isUp 0. Button 2 and cancel clear the pending update; for isUp 1
     * they also start a silent Wi-Fi download when no APK file is present, then log the user out.
     */
    public static void showUpdateDialog(final Activity activity, FragmentManager fm, final String url, String okLabel, String msg, final int isUp, final String md5) {
        if (pendingUpdate == null) {
            return;
        }
        UPVersionDialog dialog = UPVersionDialog.newInstance(msg, okLabel, isUp, new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int buttonIndex) {
                if (buttonIndex == 1) {
                    File apkFile = getDownloadedFile(activity, url, md5);
                    if (apkFile != null && apkFile.exists()) {
                        if (isUp == 0) {
                            dialog.dismissDialog();
                        }
                        pendingUpdate = null;
                        IntentUtils.installApk(activity, apkFile.getAbsolutePath());
                        // Returns before the shared clear at the end, which is why pendingUpdate
                        // is cleared just above.
                        return;
                    } else {
                        if (isUp == 1) {
                            ((UPVersionDialog) dialog).setProgress(0);
                        } else {
                            dialog.dismissDialog();
                        }
                        AppUpdater.create(activity, url, md5).attachDialog((UPVersionDialog) dialog);
                        if (DeviceUtils.isNetworkAvailable(activity)) {
                            ToastUtil.showToast("正在更新");
                        }
                    }
                } else if (buttonIndex == 2) {
                    dialog.dismissDialog();
                    if (isUp == 1) {
                        if (NetworkUtil.getNetworkType(activity) == NetworkUtil.NetworkType.wifi) {
                            // Only the file's presence is checked, not its validity, so any file
                            // at that path prevents the silent download.
                            File apkFile = new File(StorageUtil.getStorageDir(activity, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), HashUtil.md5(url) + ".apk");
                            if (!apkFile.exists()) {
                                AppUpdater.create(activity, url, md5).startDownload(false);
                            }
                        }
                        LogoutHelper.getInstance().logout(activity);
                    }
                }
                // Runs on every click path except the install return, so each button press
                // consumes the pending update.
                pendingUpdate = null;
            }
        });
        if (dialog == null) {
            return;
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingUpdate = null;
                if (isUp == 1) {
                    if (NetworkUtil.getNetworkType(activity) == NetworkUtil.NetworkType.wifi) {
                        File apkFile = new File(StorageUtil.getStorageDir(activity, Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), HashUtil.md5(url) + ".apk");
                        if (!apkFile.exists()) {
                            AppUpdater.create(activity, url, md5).startDownload(false);
                        }
                    }
                    LogoutHelper.getInstance().logout(activity);
                }
            }
        });
        // The fragment is added under the tag normal_version.
        dialog.showDialog(fm, "normal_version");
    }

    /**
     * Read only by checkUpdate's launch path, which starts the silent download only while this is
     * 0.
     */
    public static int attempts = 0;
    /**
     * The update last returned by the server; set by fetchVersion, read by checkUpdate and
     * showUpdateDialog, and cleared once the user acts on it or the launch path handles it.
     */
    public static LoadingResult.AppUpdate pendingUpdate = null;

    /**
     * Posts the installed version code to the upgrade endpoint. fm also acts as the UI switch:
     * when it is null no loading state is shown and a found update is only stored for a later
     * checkUpdate; when it is set, context must be an Activity because it is cast for checkUpdate.
     */
    public static void fetchVersion(Context context, FragmentManager fm, boolean showFailMsg) {
        if (fm != null && context instanceof AppBaseAct) {
            ((AppBaseAct) context).showState(2);
        }

        LoadingRequest request = new LoadingRequest();
        request.addParam("version_code", "" + DeviceUtils.getVersionCode(context));
        request.targetUrl = ApiUrls.AUTH_UPGRADE_URL;
        request.showFailMsg = showFailMsg;
        HttpHelper.getInstance().postAsync(context, request, new ResponseCallback<LoadingResult>() {
            @Override
            public void onSuccess(LoadingResult response) {
                if (response == null) {
                    return;
                }
                // 保存加载页图片地址
                CommonSharedPrefs.getInstance().putString(App.getInstance(), "ld", response.loadingImg);
                // The ld key is overwritten even when the image URL is null; a non-empty URL is
                // also requested through ImageLoaderManager.
                if (!TextUtils.isEmpty(response.loadingImg)) {
                    ImageLoaderManager.newRequest(App.getInstance())
                            .load(response.loadingImg)
                            .start();
                }

                if (fm != null && context instanceof BaseFragAct) {
                    ((BaseFragAct) context).hideLoading();
                }
                // An update without a download URL counts as no update, so the newest-version
                // toast appears when showFailMsg is set.
                if (response.ver != null && TextUtils.isEmpty(response.ver.downloadUrl)) {
                    response.ver = null;
                }
                if (response.ver != null && !TextUtils.isEmpty(response.ver.downloadUrl)) {
                    pendingUpdate = response.ver;
                    if (fm != null) {
                        AppUpdater.checkUpdate((Activity) context, fm);
                    }
                } else {
                    if (showFailMsg) {
                        ToastUtil.showToastRes(R.string.the_version_is_newest);
                    }
                }
            }

            @Override
            public void onError(int errorCode, Object error) {
                // Failures reach the user only when showFailMsg is set; the loading state is
                // hidden either way when a FragmentManager was given.
                if (showFailMsg) {
                    ToastUtil.showToastRes(R.string.the_version_update_fail);
                }
                if (fm != null && context instanceof BaseFragAct) {
                    ((BaseFragAct) context).hideLoading();
                }
            }
        });
    }
}
