/*
 * Every login path, whether password, SMS or the silent refresh through GET_MY_URL, goes through
 * login. On a non-null result it saves the user and starts an app config refresh before the
 * callback runs. getUser reloads the user from prefs whenever the memory copy is null and restores
 * the token when it does. checkLogin, checkElectricianAuth and isWorkerType are built on it and
 * can show toasts. logout drops the memory copy and the token, and registerPush restarts push and
 * sends the push id with the current token.
 */
package com.lc.electrician.common.report;

import android.content.Context;
import android.text.TextUtils;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseFormRequest;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.Logger;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.App;
import com.lc.electrician.R;
import com.lc.electrician.common.config.AppConfig;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.LoginReq;
import com.lc.electrician.common.bean.LoginRes;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.common.callback.DualCallback;
import com.lc.electrician.common.push.PushMessageReceiver;
import com.lc.pushlib.PushManager;

/**
 * Singleton for the logged-in user, kept in memory and in prefs under "suif". The user's token is
 * copied into AppConfig.token.
 */
public class UserSession {
    private static UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    private UserSession(){}

    private UserInfo user;

    public boolean isLoggedIn() {
        return checkLogin(false);
    }

    /**
     * Goes through getUser, so a user saved in prefs counts as logged in even when nothing is in
     * memory yet.
     */
    public boolean checkLogin(boolean showMsg) {
        if (getUser() == null) {
            if (showMsg) {
                ToastUtil.showToastRes(R.string.sms_confirm_userid_doesnt_match);
            }
            return false;
        }
        return true;
    }

    public boolean checkElectricianAuth(boolean showMsg) {
        if (checkLogin(showMsg)) {
            // A logged-in user with no workers gets the apply toast even when showMsg is false;
            // the not-logged-in toast depends on showMsg.
            if (user.workers == null || user.workers.isEmpty()) {
                ToastUtil.showToastRes(R.string.please_apply_electrician);
            } else {
                return true;
            }

        }
        return false;
    }

    public boolean isWorkerType(String type) {
        try {
            // Some codes are turned into other worker keys before the lookup: "50" becomes "2",
            // "53" becomes "5", "54" becomes "7", "99" becomes "3", "100" becomes "6" and "52"
            // becomes "4". Any other code is looked up as it is.
            if (TextUtils.equals(type, "50")) {
                type = "2";
            } else if (TextUtils.equals(type, "53")) {
                type = "5";
            } else if (TextUtils.equals(type, "54")) {
                type = "7";
            } else if (TextUtils.equals(type, "99")) {
                type = "3";
            } else if (TextUtils.equals(type, "100")) {
                type = "6";
            } else if (TextUtils.equals(type, "52")) {
                type = "4";
            }

            // Passes true, so a false result can come with a toast.
            if (checkElectricianAuth(true)) {
                return user.workers.containsKey(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes prefs, then memory, then the token. A null user is still written and kept, and then
     * user.app_token throws NullPointerException.
     */
    public void saveUser(Context context, UserInfo user) {
        CommonSharedPrefs.getInstance().putObject(context, "suif", user);
        this.user = user;
        AppConfig.token = user.app_token;
    }

    /**
     * The in-memory config in AppConfigManager is not touched; clearAll clears the whole
     * CommonSharedPrefs store, otherwise only the user entry is removed.
     */
    public void logout(Context context, boolean clearAll) {
        this.user = null;
        AppConfig.token = null;
        if (clearAll) {
            CommonSharedPrefs.getInstance().clear(context);
        } else {
            CommonSharedPrefs.getInstance().remove(context, "suif");
        }
    }

    public UserInfo getUser() {
        if (user == null) {
            user = CommonSharedPrefs.getInstance().getObject(App.getInstance(), "suif", UserInfo.class);
            if (user != null) {
                AppConfig.token = user.app_token;
            }
        }
        return user;
    }

    public int getWorkerTypeId(String id) {
        try {
            // Unlike getUser, this reload does not set AppConfig.token.
            if (user == null) {
                user = CommonSharedPrefs.getInstance().getObject(App.getInstance(), "suif", UserInfo.class);
            }
            if (user != null && user.workers != null) {
                // An id missing from workers makes get return null; the .type_id access then
                // throws, is caught, and -1 is returned.
                return user.workers.get(id).type_id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * getUser restores the token only when it has to load the user, so a user already in memory
     * with an empty token leaves it empty.
     */
    public String getToken() {
        if (TextUtils.isEmpty(AppConfig.token)) {
            getUser();
        }
        return AppConfig.token;
    }

    /**
     * Runs only for a logged-in user, and uses login with no callback, so the fresh profile is
     * saved without notifying anyone.
     */
    public void refreshUser() {
        if (getUser() == null) {
            return;
        }

        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.GET_MY_URL;
        req.showFailMsg = false;
        login(req, null);
    }

    public void loginWithPassword(String username, String pwd, LoginCallback callback) {
        LoginReq req = new LoginReq();
        req.addParam("username", username).addParam("password", pwd);
        req.targetUrl = ApiUrls.LOGIN_URL;
        req.showFailMsg = true;
        login(req, callback);
    }

    public void loginWithSms(String mobile, String code, LoginCallback callback) {
        LoginReq req = new LoginReq();
        req.addParam("mobile", mobile).addParam("code", code);
        req.targetUrl = ApiUrls.LOGIN_SMS_URL;
        req.showFailMsg = true;
        login(req, callback);
    }

    /**
     * onError is used both for transport errors and for a reply without a user (code 999).
     */
    public interface LoginCallback extends DualCallback {
        void onLoginSuccess(UserInfo userInfo);
        void onError(int errorCode, Object msg);
    }

    public void login(final BaseFormRequest req, final LoginCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        HttpHelper.getInstance().postAsync(App.getInstance(), req, new ResponseCallback<LoginRes>() {
            @Override
            public void onSuccess(LoginRes response) throws Exception {
                if (callback != null) {
                    callback.onFinish();
                }

                // The user and token are saved before onLoginSuccess, so the callback can already
                // read them through getUser and getToken.
                if (response != null && response.result != null) {
                    getInstance().saveUser(App.getInstance(), response.result);
                    AppConfigManager.getInstance().refreshAppCfg();

                    if (callback != null) {
                        callback.onLoginSuccess(response.result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(999, "error");
                    }
                }
            }

            @Override
            public void onError(int errorCode, Object msg) {
                if (callback != null) {
                    callback.onFinish();
                    callback.onError(errorCode, msg);
                }

                // A failed login does not refresh the config; only a failed profile refresh does,
                // so the config still updates when that request fails.
                if (TextUtils.equals(req.targetUrl, ApiUrls.GET_MY_URL)) {
                    AppConfigManager.getInstance().refreshAppCfg();
                }
            }
        });
    }

    public void registerPush () {
        String pushId = PushManager.getInstance().getRegistrationId(App.getInstance());
        // With no registration id there is no push init and no request.
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        // Logout turned push off; each login turns it on again.
        PushManager.getInstance().init(App.getInstance(), App.getInstance().getString(R.string.app_push), new PushMessageReceiver(), Logger.enabled);

        BaseFormRequest req = new BaseFormRequest();
        req.targetUrl = ApiUrls.SET_PUSH_ID_URL;
        req.showFailMsg = false;
        req.addParam("token", AppConfig.token).addParam("push_id", pushId);
        // The server's reply and any error are ignored.
        HttpHelper.getInstance().postAsync(App.getInstance(), req, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
            }

            @Override
            public void onError(int errorCode, Object msg) {
            }
        });
    }
}
