/*
 * Application entry point that keeps itself in a static field. It sets up the base configuration,
 * the HTTP error listener and the login screen used on logout. Notification channels, image
 * caching, push and location start only when a stored consent flag is true. initBaseConfig has to
 * run before initThirdPartySdk, because the latter reads the Logger.enabled value set there.
 */
package com.lc.electrician;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.lc.baselib.imageloaderwrapper.ImageConfig;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.util.Logger;
import com.lc.baselib.util.UrlWhitelist;
import com.lc.electrician.common.config.AppConfig;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.push.PushMessageReceiver;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.common.report.ErrorHandler;
import com.lc.electrician.common.report.LogoutHelper;
import com.lc.electrician.common.report.NotificationChannelHelper;
import com.lc.electrician.login.LoginAct;
import com.lc.pushlib.PushManager;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Has to run in attachBaseContext, before onCreate, so that classes from secondary dex
        // files can be loaded once startup code begins using them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initBaseConfig();

        HttpHelper.getInstance().setListener(new ErrorHandler());
        LogoutHelper.getInstance().setLoginClass(LoginAct.class);

        // The flag is read with a default of false, so on a first launch none of the third-party
        // setup runs here; initThirdPartySdk is public so it can be called once the flag has been
        // stored.
        if (CommonSharedPrefs.getInstance().getBoolean(this, "st_agress", false)) {
            initThirdPartySdk();
        }
    }

    public void initThirdPartySdk() {
        NotificationChannelHelper.createChannels(instance);

        // 50 * 1024 * 1024 = 52,428,800 bytes of memory cache and 250 * 1024 * 1024 = 262,144,000
        // bytes of disk cache.
        ImageConfig config = new ImageConfig.ImageConfigBuilder()
                .setDiskCacheName("bbtree_image_manager_disk_cache")
                .setMemoryCacheSize(50 * 1024 * 1024)
                .setDiskCacheSize(250 * 1024 * 1024)
                .build();

        ImageLoaderManager.setConfig(config);

        // Reflects whatever initBaseConfig assigned, currently false, so push starts in non-dev
        // mode.
        boolean isDev = Logger.enabled;

        PushManager.getInstance().init(instance, getString(R.string.app_push), new PushMessageReceiver(), isDev);

        LocationCache.getInstance().init(this);
    }

    public void initBaseConfig() {
        AppConfig.init(this);
        // Scanned links to the app's own server open in the in-app web view.
        UrlWhitelist.getInstance().addHostOf(AppConfig.baseUrl);

        boolean isDev = false;

        Logger.enabled = isDev;
    }
}
