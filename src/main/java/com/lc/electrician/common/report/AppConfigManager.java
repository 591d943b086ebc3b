/*
 * Keeps one copy of the server's app config from GET_CFG_URL, both in memory (appCfg) and in
 * shared prefs under "sapcfg", and serves its sections to callers. refreshAppCfg is the only place
 * that reads the saved copy back into memory, and it then fetches a new config in the background.
 * The order-tab, BaoDian and DaiYunWei getters answer at once from memory when their section is
 * present. Otherwise they call onStart, fetch the whole config, call onFinish, store and save any
 * non-null response, and then deliver the section or null. Electrician types come from a separate
 * URL and are held only in memory, and getStatusText turns a (type, value) pair into a label from
 * the config sections.
 */
package com.lc.electrician.common.report;

import android.content.Context;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.App;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.ElectricianTypeRes;
import com.lc.electrician.common.bean.MyOrderTabBean;
import com.lc.electrician.common.callback.DualCallback;

import java.util.ArrayList;

public class AppConfigManager {
    /**
     * Null until refreshAppCfg loads the saved copy or a fetch succeeds; every successful fetch in
     * this class replaces it whole and writes it to prefs.
     */
    public AppCfgRes appCfg;
    /**
     * Held in memory only and never written to prefs, so it is empty again in each new process
     * until getElectricianTypes gets a response.
     */
    private ElectricianTypeRes electricianType;

    /**
     * Eager singleton built when the class loads; the private constructor means every caller
     * shares the same appCfg and electricianType.
     */
    private static AppConfigManager instance = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return instance;
    }

    private AppConfigManager(){}

    public void refreshAppCfg() {
        // Prefs are read only when nothing is in memory, so a config saved in an earlier run is
        // usable before the network answers.
        if (appCfg == null) {
            appCfg = CommonSharedPrefs.getInstance().getObject(App.getInstance(), "sapcfg", AppCfgRes.class);
        }

        // Only this method cancels before it posts; the three getters below send their own config
        // requests and cancel nothing.
        HttpHelper.getInstance().cancel(ApiUrls.GET_CFG_URL);
        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.GET_CFG_URL;
        // Failures stay silent and onError does nothing, so a failed refresh leaves both the
        // memory copy and the saved copy as they were.
        req.showFailMsg = false;
        HttpHelper.getInstance().postAsync(App.getInstance(), req, new ResponseCallback<AppCfgRes>() {
            @Override
            public void onSuccess(AppCfgRes response) {
                if (response == null) {
                    return;
                }

                appCfg = response;
                // Saved after the assignment so the next cold start's prefs read in refreshAppCfg
                // sees this response.
                CommonSharedPrefs.getInstance().putObject(App.getInstance(), "sapcfg", appCfg);
            }

            @Override
            public void onError(int errorCode, Object msg) {
            }
        });
    }

    /**
     * onStart and onFinish from DualCallback bracket only the network path; a cache hit calls
     * onOrderTabs alone.
     */
    public interface OrderTabsCallback extends DualCallback {
        void onOrderTabs(ArrayList<MyOrderTabBean> orderTabs);
    }

    public void getOrderTabs(final OrderTabsCallback callback) {
        // The cache is checked only when a callback is given, so a null callback always sends a
        // request, which still updates and saves the config.
        if (callback != null && appCfg != null && appCfg.elec != null) {
            callback.onOrderTabs(appCfg.elec.orderTabs);
            return;
        }

        if (callback != null) {
            callback.onStart();
        }

        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.GET_CFG_URL;
        req.showFailMsg = false;
        HttpHelper.getInstance().postAsync(App.getInstance(), req, new ResponseCallback<AppCfgRes>() {
            @Override
            public void onSuccess(AppCfgRes response) {
                // onFinish comes before the data, so a caller's progress state has ended by the
                // time onOrderTabs runs.
                if (callback != null) {
                    callback.onFinish();
                }
                // The whole config is replaced, not only the elec section. It is saved after the
                // callback runs. A null response keeps the current copy, and a config without the
                // elec section delivers null, as an error does.
                if (response != null) {
                    appCfg = response;
                }
                if (callback != null) {
                    callback.onOrderTabs(appCfg != null && appCfg.elec != null ? appCfg.elec.orderTabs : null);
                }

                if (response != null) {
                    CommonSharedPrefs.getInstance().putObject(App.getInstance(), "sapcfg", appCfg);
                }
            }

            @Override
            public void onError(int errorCode, Object msg) {
                // On error the cached appCfg is not consulted: the callback gets onFinish and then
                // null.
                if (callback != null) {
                    callback.onFinish();
                }
                if (callback != null) {
                    callback.onOrderTabs(null);
                }
            }
        });
    }

    public interface BaoDianCallback extends DualCallback {
        void onBaoDian(AppCfgRes.BaoDianCfg baodian);
    }

    public void getBaoDian(final BaoDianCallback callback) {
        // Same cache-or-fetch flow as getOrderTabs, but for appCfg.baodian; no further null check
        // is needed because the section is read straight from appCfg.
        if (callback != null && appCfg != null && appCfg.baodian != null) {
            callback.onBaoDian(appCfg.baodian);
            return;
        }

        if (callback != null) {
            callback.onStart();
        }

        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.GET_CFG_URL;
        req.showFailMsg = false;
        HttpHelper.getInstance().postAsync(App.getInstance(), req, new ResponseCallback<AppCfgRes>() {
            @Override
            public void onSuccess(AppCfgRes response) {
                if (callback != null) {
                    callback.onFinish();
                }
                // A null response keeps the current copy.
                if (response != null) {
                    appCfg = response;
                }
                if (callback != null) {
                    callback.onBaoDian(appCfg != null ? appCfg.baodian : null);
                }

                if (response != null) {
                    CommonSharedPrefs.getInstance().putObject(App.getInstance(), "sapcfg", appCfg);
                }
            }

            @Override
            public void onError(int errorCode, Object msg) {
                if (callback != null) {
                    callback.onFinish();
                }
                if (callback != null) {
                    callback.onBaoDian(null);
                }
            }
        });
    }

    public interface DaiYunWeiCallback extends DualCallback {
        void onDaiYunWei(AppCfgRes.DaiYunWeiCfg daiyunwei);
    }

    public void getDaiYunWei(final DaiYunWeiCallback callback) {
        // Same flow again, reading the DaiYunWei section from appCfg.yearorder.
        if (callback != null && appCfg != null && appCfg.yearorder != null) {
            callback.onDaiYunWei(appCfg.yearorder);
            return;
        }

        if (callback != null) {
            callback.onStart();
        }

        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.GET_CFG_URL;
        req.showFailMsg = false;
        HttpHelper.getInstance().postAsync(App.getInstance(), req, new ResponseCallback<AppCfgRes>() {
            @Override
            public void onSuccess(AppCfgRes response) {
                if (callback != null) {
                    callback.onFinish();
                }
                // A null response keeps the current copy.
                if (response != null) {
                    appCfg = response;
                }
                if (callback != null) {
                    callback.onDaiYunWei(appCfg != null ? appCfg.yearorder : null);
                }

                if (response != null) {
                    CommonSharedPrefs.getInstance().putObject(App.getInstance(), "sapcfg", appCfg);
                }
            }

            @Override
            public void onError(int errorCode, Object msg) {
                if (callback != null) {
                    callback.onFinish();
                }
                if (callback != null) {
                    callback.onDaiYunWei(null);
                }
            }
        });
    }

    public interface ElectricianTypeCallback extends DualCallback {
        void onElectricianTypes(ElectricianTypeRes types);
    }

    public void getElectricianTypes(final ElectricianTypeCallback callback) {
        // A cached value is delivered at once, but the request below is still sent. A caller with
        // a cache hit therefore gets onElectricianTypes twice, and gets onFinish with no onStart
        // before it.
        if (callback != null) {
            if (electricianType != null) {
                callback.onElectricianTypes(electricianType);
            } else {
                callback.onStart();
            }
        }

        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.GET_WORKER_TYPES_URL;
        HttpHelper.getInstance().postAsync(App.getInstance(), req, new ResponseCallback<ElectricianTypeRes>() {
            @Override
            public void onSuccess(ElectricianTypeRes response) throws Exception {
                if (callback != null) {
                    callback.onFinish();
                }
                // A null response delivers nothing beyond onFinish and keeps the previous cached
                // types.
                if (response != null) {
                    if (callback != null) {
                        callback.onElectricianTypes(response);
                    }

                    // Cached after the callback runs, so the next call can answer at once.
                    electricianType = response;
                }
            }

            @Override
            public void onError(int errorCode, Object msg) {
                // Unlike the config getters, an error sends no null result, only onFinish.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Picks a config section by type and looks up value in it. Types 9, 8, 7, 3, 4 and 6 read an
     * OperaStatus collection of one section, 0 reads order_types, 5 searches BaoDian types by id,
     * and 1 and 2 read elec. Any other type, a missing section or an id with no match falls
     * through to the refresh at the end.
     */
    public String getStatusText(Context context, int type, int value) {
        if (type == 9) {
            if (appCfg != null && appCfg.yekuoorder != null) {
                return appCfg.yekuoorder.yeKuoOperaStatus.get(value);
            }
        } else if (type == 8) {
            if (appCfg != null && appCfg.rents != null) {
                return appCfg.rents.leaseOperaStatus.get(value);
            }
        } else if (type == 7) {
            if (appCfg != null && appCfg.yearorder != null) {
                return appCfg.yearorder.daiYunWeiOperaStatus.get(value);
            }
        } else if (type == 3) {
            if (appCfg != null && appCfg.baodian != null) {
                return appCfg.baodian.baoDianOperaStatus.get(value);
            }
        } else if (type == 0) {
            if (appCfg != null && appCfg.order_types != null) {
                return appCfg.order_types.get(value);
            }
        } else if (type == 4) {
            if (appCfg != null && appCfg.charge != null) {
                return appCfg.charge.installOperaStatus.get(value);
            }
        } else if (type == 6) {
            if (appCfg != null && appCfg.checks != null) {
                return appCfg.checks.examinationOperaStatus.get(value);
            }
        } else if (type == 5) {
            // Example: type 5, value 3 returns the name of the first BaoDianType whose id is 3; if
            // there is none the loop ends and the method refreshes and returns "".
            if (appCfg != null && appCfg.baodian != null && appCfg.baodian.baoDianTypes != null) {
                for (AppCfgRes.BaoDianType baoDianType : appCfg.baodian.baoDianTypes) {
                    if (baoDianType.id == value) {
                        return baoDianType.name;
                    }
                }
            }
        } else {
            if (appCfg != null && appCfg.elec != null) {
                if (type == 1) {
                    return appCfg.elec.allOperaStatus.get(value);
                } else if (type == 2) {
                    return appCfg.elec.orderStatus.get(value);
                }
            }
        }

        // Each lookup that cannot be answered starts a new config request, so a screen that
        // renders many unresolved labels sends one request for each label.
        refreshAppCfg();
        return "";
    }
}
