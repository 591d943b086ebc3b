/*
 * Handles push notifications by parsing their JSON extras into PushExtrasBean. On arrival, an act
 * of new_order sends the local broadcast new_order_broadcast. On open, the app's default page is
 * started first if no activity is active. The order then opens by act: new_order and wait_qiang go
 * to GrabOrderDetailAct, wait_start goes to MyOrderDetailAct, each passed order_id as orderId.
 */
package com.lc.electrician.common.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.net.GsonHelper;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.common.bean.PushExtrasBean;
import com.lc.electrician.common.report.ActiveCounter;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.grab.GrabOrderDetailAct;
import com.lc.electrician.login.AppLoadingAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;
import com.lc.pushlib.BasePushReceiver;

/**
 * 推送消息接收器
 */
public class PushMessageReceiver extends BasePushReceiver {
    /**
     * 消息到达的时候回调，新订单时发送本地广播
     */
    @Override
    public void onNotifyArrived(Context context, String title, String content, String extras) {
        // If parsing yields null, no broadcast is sent.
        PushExtrasBean extraBean = GsonHelper.getInstance().fromJson(extras, PushExtrasBean.class);
        if (extraBean != null && TextUtils.equals("new_order", extraBean.act)) {
            Intent localBroadcast = new Intent("new_order_broadcast");
            LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcast);
        }
    }

    /**
     * 点击消息的时候回调，打开对应的订单详情
     */
    @Override
    public void onNotifyOpened(Context context, String title, String content, String extras) {
        // This runs before parsing, so tapping a notification brings the app up even when the
        // extras carry no order.
        openAppPage(context);
        PushExtrasBean extraBean = GsonHelper.getInstance().fromJson(extras, PushExtrasBean.class);
        // Any other act, or an empty order_id, opens only the default page.
        if (extraBean != null && !TextUtils.isEmpty(extraBean.order_id)) {
            if (TextUtils.equals("new_order", extraBean.act) || TextUtils.equals("wait_qiang", extraBean.act)) {
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("orderId", extraBean.order_id);
                // NEW_TASK lets the start work from a non-Activity context such as a receiver's.
                ActivityStarter.startWithFlags(context, GrabOrderDetailAct.class, paramsBean, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (TextUtils.equals("wait_start", extraBean.act)) {
                BundleParamsBean paramsBean = new BundleParamsBean();
                paramsBean.addParam("orderId", extraBean.order_id);
                ActivityStarter.startWithFlags(context, MyOrderDetailAct.class, paramsBean, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }

    /**
     * 打开默认页面
     */
    private void openAppPage(Context context) {
        Intent intent = new Intent();

        // When an activity is already active, nothing is started here and the current screen stays
        // in place.
        if (!ActiveCounter.getInstance().isActive(context)) {
            if (UserSession.getInstance().isLoggedIn()) {
                intent.setClass(context, MainV2Act.class);
                // CLEAR_TOP finishes any activities above an existing MainV2Act, so the tapped
                // order opens on top of the main screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // When logged out, the all-finish action is broadcast so listening screens can
                // close, then AppLoadingAct starts in a new task.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getPackageName() + BaseFragAct.allFinishBroadcastAction));
                intent.setClass(context, AppLoadingAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }
}
