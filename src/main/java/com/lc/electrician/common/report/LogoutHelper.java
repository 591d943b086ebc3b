/*
 * Logout singleton. It tears down the session and, unless told to skip, opens the login screen
 * whose class was registered with setLoginClass.
 */
package com.lc.electrician.common.report;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lc.baselib.base.BaseFragAct;
import com.lc.electrician.App;
import com.lc.pushlib.PushManager;

public class LogoutHelper {
    private static final String TAG = "d";

    private static LogoutHelper instance = new LogoutHelper();

    public static LogoutHelper getInstance() {
        return instance;
    }

    private LogoutHelper() {
    }

    public void logout(Context context) {
        logout(context, false);
    }

    /**
     * Static, so the registration holds for the whole process; while it is null, logout opens no
     * screen.
     */
    private static Class loginClass;

    public void setLoginClass(Class loginClass) {
        LogoutHelper.loginClass = loginClass;
    }

    /**
     * With isSkipLogin true, only notifyLogout runs. A null context is replaced by the App
     * instance.
     */
    public void logout(Context context, boolean isSkipLogin) {
        if (context == null) {
            context = App.getInstance();
        }
        notifyLogout(context);
        if (!isSkipLogin) {
            if (loginClass != null) {
                try {
                    Intent intent = new Intent(context, loginClass);
                    // NEW_TASK is needed because the context may be the application rather than an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Broadcasts first so that open activities close, then clears the user session, re-initialises
     * push with null and false, and stops the location timer.
     */
    public void notifyLogout(Context context) {
        //通知本地所有Activity关闭
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getPackageName() + BaseFragAct.allFinishBroadcastAction));
        this.clearUserSession(context);
        PushManager.getInstance().init(context, null, false);
        LocationReporter.getInstance().stopTimer();
    }

    private void clearUserSession(Context context) {
        UserSession.getInstance().logout(context, false);
    }
}
