/*
 * Splash screen that controls app startup: it first requires acceptance of the privacy statement,
 * then requests startup permissions, then starts the SDKs, session refresh, location request and
 * version fetch while showing a background image. A main-thread handler message 0 is the single
 * navigation trigger. It fires 3 seconds after the image load reports a result, or 4 seconds after
 * loading starts if no result arrives. When it fires, a dialog offers to open notification
 * settings if notifications are off; otherwise the user goes to login or the main screen depending
 * on session state. After a trip to the settings, onResume continues the navigation.
 */
package com.lc.electrician.login;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.imageloaderwrapper.LoadListener;
import com.lc.baselib.media.adapter.PhotoGridAdapter;
import com.lc.baselib.permission.PermissionRequester;
import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.widget.statusbar.StatusBarUtil;
import com.lc.electrician.App;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.report.AppUpdater;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.common.report.NotificationHelper;
import com.lc.electrician.common.report.UserSession;

public class AppLoadingAct extends BaseFragAct {
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can show dialogs and
     * start activities; only what == 0 is acted on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Notification state is read when the message fires, so notifications enabled
                // during the splash skip the dialog.
                if (!NotificationHelper.getInstance().areNotificationsEnabled(context)) {
                    showNotificationDialog();
                } else {
                    navigateToNext();
                }
            }
        }
    };
    private ImageView ivBg;
    /**
     * Set once the user chooses to open notification settings; onResume then navigates when this
     * activity comes back to the foreground.
     */
    private boolean needNavigateAfterSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The 'st_agress' flag is written on the first agreement, so the privacy dialog appears
        // only until the user agrees once.
        boolean showed = CommonSharedPrefs.getInstance().getBoolean(context, "st_agress", false);
        if (!showed) {
            PrivacyStatementDialog.newInstance(new PhotoGridAdapter.OnPhotoSelectListener() {
                @Override
                public void onSelect(int selectTag) {
                    // Tag 1 means the user agreed; any other tag closes the splash without loading
                    // anything.
                    if (selectTag == 1) {
                        CommonSharedPrefs.getInstance().putBoolean(context, "st_agress", true);
                        requestStartupPermissions();
                    } else {
                        finish();
                    }
                }
            }).show(getSupportFragmentManager(), "agree_dialog");
        } else {
            requestStartupPermissions();
        }
    }

    private void requestStartupPermissions() {
        // Both outcomes call startLoading, so startup continues whatever the user answers.
        PermissionRequester.getInstance().attach(this).requestPermissions(new PermissionRequester.PermissionResultCallback() {
            @Override
            public void onGranted() {
                startLoading();
            }

            @Override
            public void onDenied() {
                // Proceed with the same step even if permissions are denied
                startLoading();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from system notification settings, proceed to next page
        if (needNavigateAfterSettings) {
            navigateToNext();
        }
    }

    private void startLoading() {
        App.getInstance().initThirdPartySdk();
        UserSession session = UserSession.getInstance();
        if (session.isLoggedIn()) {
            session.refreshUser();
        }
        // The background view is looked up here and must exist before the image request below
        // targets it.
        ivBg = findViewById(R.id.iv_bg);
        // Null callbacks: the location and version results are not awaited before navigation.
        LocationCache.getInstance().requestLocation(null);
        AppUpdater.fetchVersion(App.getInstance(), null, false);
        String url = CommonSharedPrefs.getInstance().getString(context, "ld");
        ImageLoaderManager.newRequest(context)
                .placeholder(R.mipmap.loading_def)
                .load(url)
                .into(ivBg, new LoadListener() {
                    @Override
                    public void onResult(LoadListener.LoadResult result) {
                        // Removing the pending message before posting again leaves a single timer,
                        // and this also cancels the 4000 ms fallback. Example: a result at 500 ms
                        // moves navigation to 3500 ms; a result at 2000 ms moves it to 5000 ms.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    // A failed load does not reschedule, so the 4000 ms fallback posted below
                    // still triggers navigation.
                    @Override
                    public void onError(Exception e) {

                    }
                });
        // Fallback so the splash still leaves when the image request never reports a result.
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping message 0 stops a delayed navigation from starting activities after this screen
        // is destroyed.
        if (handler != null) handler.removeMessages(0);
    }

    private void showNotificationDialog() {
        // The dialog only applies while notifications are still off.
        boolean enabled = NotificationHelper.getInstance().areNotificationsEnabled(context);
        if (!enabled) {
            TowButtonDialog dialog = TowButtonDialog.newInstance(getString(R.string.notif_open_title),
                    getString(R.string.notif_no_open_tip), "", getString(R.string.notif_open));
            dialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment f, int tag) {
                    // Tag 2 is the open button: it opens settings and leaves navigation to
                    // onResume. Any other button navigates at once.
                    if (tag == 2) {
                        NotificationHelper.getInstance().openNotificationSettings(context);
                        needNavigateAfterSettings = true;
                    } else {
                        navigateToNext();
                    }
                }
            });
            dialog.showDialog(getSupportFragmentManager(), "notificaiton");
        }
    }

    private void navigateToNext() {
        // Login state picks the destination. finish removes the splash, so Back does not return to
        // it.
        boolean loggedIn = UserSession.getInstance().isLoggedIn();
        if (!loggedIn) {
            ActivityStarter.start(context, LoginAct.class);
        } else {
            ActivityStarter.start(context, MainV2Act.class);
        }
        finish();
    }

    @Override
    protected void initStatusBar() {
        // A transparent status bar lets the full-screen background image show beneath it.
        StatusBarUtil.setTransparentStatusBar(this);
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_app_loading;
    }
}
