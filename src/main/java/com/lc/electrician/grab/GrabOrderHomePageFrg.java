/*
 * Lists nearby orders that can be grabbed, keeps the list refreshing on timers, and lets the
 * worker open or take an order. A main-looper Handler runs two loops: message 1 asks for a
 * location every 60 seconds, and message 0 repeats the list request 5 seconds after each answer.
 * Each valid location shows the city and starts the list request, which sends the location, the
 * sort order and the user's worker types. Taking an order from a row posts it, removes the row and
 * shows a success or failure dialog, while opening a row starts GrabOrderDetailAct for request
 * 10001. Resuming, a RESULT_OK result, dialog buttons and a local "new_order_broadcast" all
 * restart the location loop through triggerRefresh.
 */
package com.lc.electrician.grab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.barcode.CaptureActivity;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.electrician.R;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.common.adapter.GrabsListAdapter;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.bean.GrabListRes;
import com.lc.electrician.common.bean.GrabOrderReq;
import com.lc.electrician.common.bean.GrabOrderRes;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.location.LocationFetcher;
import com.lc.electrician.common.dialog.GetOrderFailDialog;
import com.lc.electrician.common.dialog.GetOrderSucDialog;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.report.NotificationHelper;
import com.lc.electrician.common.report.ToastUtil;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.common.service.HolderService;
import com.lc.electrician.myorder.baodian.MyOrderBaoDianDetailAct;
import com.lc.electrician.myorder.daiyunwei.MyOrderDaiYunWeiDetailAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;
import com.lc.electrician.myorder.examination.MyOrderEleExaminationDetailAct;
import com.lc.electrician.myorder.install.MyOrderEleInstallDetailAct;
import com.lc.electrician.myorder.lease.MyOrderLeaseDetailAct;
import com.lc.electrician.myorder.yekuo.MyOrderEleYeKuoDetailAct;

/**
 * 抢单
 */
public class GrabOrderHomePageFrg extends AppBaseFrg implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, LocationFetcher.LocationCallback {

    private RecyclerView orderList;
    private GrabsListAdapter orderAdapter;
    private TextView cityText, grabByTimeText, grabByDistanceText;
    private AMapLocation location;
    /**
     * Set in onPause and cleared in onResume; while true the handler drops both messages, so both
     * loops stop until onResume's triggerRefresh starts the location loop again.
     */
    private boolean isPaused = false;
    /**
     * Sent as "orderby"; starts as "distance", and the two header buttons switch it between "time"
     * and "distance".
     */
    private String sortOrder = "distance";

    @Override
    public void initView(Bundle savedInstanceState) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cityText = findView(R.id.tv_city);
        findView(R.id.iv_scan_code).setOnClickListener(this);
        orderList = findView(R.id.rv_grab_order);
        orderList.setLayoutManager(new LinearLayoutManager(context));
        orderAdapter = new GrabsListAdapter();
        // 添加head头

        GrabOrderHomePageHeadView pageHeadView = new GrabOrderHomePageHeadView(context);
        grabByTimeText = pageHeadView.findViewById(R.id.tv_grab_by_time);
        grabByDistanceText = pageHeadView.findViewById(R.id.tv_grab_by_distance);
        // Activation marks the button that is not in use: with the starting "distance" sort the
        // time button is activated, as the distance branch of onClick also sets.
        grabByTimeText.setActivated(true);
        grabByTimeText.setOnClickListener(this);
        grabByDistanceText.setOnClickListener(this);
        // As a header view it sits before the data rows, so RecyclerView positions are shifted by
        // getHeaderLayoutCount, which grabOrderAt accounts for.
        orderAdapter.addHeaderView(pageHeadView);

        orderAdapter.setEnableLoadMore(false);
        orderAdapter.setOnItemClickListener(this);
        orderAdapter.setOnItemChildClickListener(this);
        orderList.setAdapter(orderAdapter);

        if(NotificationHelper.getInstance().isEnabled(context)) {
            // 如果当前通知是开放的，就启动持有服务
            HolderService.start(context);
        }

        // 监听新订单广播，刷新订单列表
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_order_broadcast");
        // Registered here and unregistered in onDestroy; each broadcast restarts the location loop
        // rather than fetching the list directly.
        LocalBroadcastManager.getInstance(context).registerReceiver(newOrderReceiver, intentFilter);
    }

    /**
     * Message 1 posts itself again; message 0 is posted only by list responses and grab errors,
     * and requestGrabList removes any pending 0 so a direct request doesn't add to the timed one.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isPaused) {
                return;
            }
            if(msg.what == 0) {
                // 每5秒抢单刷新
                requestGrabList();
            } else if(msg.what == 1) {
                // 每60秒更新一次位置信息
                LocationCache.getInstance().requestLocation(GrabOrderHomePageFrg.this);
                // getTarget() is this handler, so the 60-second chain goes on until a pause drops
                // the next message or cancelRefresh removes it.
                msg.getTarget().sendEmptyMessageDelayed(1, 60*1000);
            }
        }
    };

    /**
     * With no location yet it returns without scheduling anything, so the list loop starts only
     * when onLocationResult receives a valid one. Always asks for page 1, and adds worker_types
     * only for a logged-in user with a non-empty value.
     */
    private void requestGrabList() {
        if(location == null) {
            return;
        }
        refreshHandler.removeMessages(0);
        BaseReq req = new BaseReq();
        req.addParam("orderby", sortOrder);
        req.addParam("page", 1);
        req.addParam("lat", location.getLatitude());
        req.addParam("lng", location.getLongitude());

        if (UserSession.getInstance().isLoggedIn()){
            String str = UserSession.getInstance().getUser().worker_types;
            if (!TextUtils.isEmpty(str)){
                req.addParam("worker_types", str);
            }
        }

        req.targetUrl = ApiUrls.GRABS_V2_URL;
        req.showFailMsg = false;
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<GrabListRes>() {
            @Override
            public void onSuccess(GrabListRes data) {
                // Scheduled before the null check, so an empty response still keeps the 5-second
                // loop and the list keeps its previous rows.
                refreshHandler.sendEmptyMessageDelayed(0, 5000);
                if(data == null || data.data == null) {
                    return;
                }
                orderAdapter.setNewData(data.data);
            }

            @Override
            public void onError(int type, Object respData) {
                refreshHandler.sendEmptyMessageDelayed(0, 5000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_grab_by_time) {
            if(ClickUtils.isFastClick()) {
                return;
            }
            grabByTimeText.setActivated(false);
            grabByTimeText.setTextColor(getResources().getColor(R.color.color_ffffff));
            grabByDistanceText.setActivated(true);
            grabByDistanceText.setTextColor(getResources().getColor(R.color.color_888888));
            // Changing the sort fetches at once, which also removes the pending timed fetch.
            sortOrder = "time";
            requestGrabList();
        } else if (id == R.id.tv_grab_by_distance) {
            if(ClickUtils.isFastClick()) {
                return;
            }
            grabByTimeText.setActivated(true);
            grabByTimeText.setTextColor(getResources().getColor(R.color.color_888888));
            grabByDistanceText.setActivated(false);
            grabByDistanceText.setTextColor(getResources().getColor(R.color.color_ffffff));
            sortOrder = "distance";
            requestGrabList();
        } else if (id == R.id.iv_scan_code) {
            CaptureActivity.start(context);
        }
        super.onClick(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_grab_order_home_page;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    /**
     * A row opens the detail screen only when the order is grabbable and its type_id, as a string,
     * is one of the user's worker types; otherwise the tap does nothing.
     */
    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        GrabBean grabBean = (GrabBean) orderAdapter.getItem(position);
        if(grabBean == null) {
            return;
        }
        if(!grabBean.isGrabOrder()) {
            return;
        }
        // 抢单数据权限检测
        if(!UserSession.getInstance().isWorkerType(grabBean.type_id + "")) {
            return;
        }
        // Stops pending and running list fetches before leaving; when the fragment resumes,
        // triggerRefresh gets a new location, which fetches the list again.
        cancelRequests();
        BundleParamsBean bundleParamsBean = new BundleParamsBean();
        bundleParamsBean.addParam("grab", grabBean);
        ActivityStarter.startFragmentForResult(this, GrabOrderDetailAct.class,
                    bundleParamsBean, 10001);
    }

    /**
     * Unlike a row tap, the child buttons skip the isGrabOrder check and test only the worker
     * type; tv_go_grab_detail opens the detail screen and tv_order_state grabs straight from the
     * list.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        GrabBean grabBean = (GrabBean) orderAdapter.getItem(position);
        if(grabBean == null) {
            return;
        }
        // 抢单数据权限检测
        if(!UserSession.getInstance().isWorkerType(grabBean.type_id + "")) {
            return;
        }
        cancelRequests();
        if(id == R.id.tv_go_grab_detail) {
            BundleParamsBean bundleParamsBean = new BundleParamsBean();
            bundleParamsBean.addParam("grab", grabBean);
            ActivityStarter.startFragmentForResult(this, GrabOrderDetailAct.class,
                    bundleParamsBean, 10001);
        } else if(id == R.id.tv_order_state) {
            grabOrderAt(position, grabBean);
        }
    }

    @Override
    public void onLocationResult(AMapLocation location) {
        // A valid location goes to the adapter and the rows are redrawn with it before the list is
        // fetched again around the new position.
        if(!LocationFetcher.isInvalid(location)) {
            this.location = location;
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(location.getCity());
            orderAdapter.setLocation(location);
            orderAdapter.notifyDataSetChanged();
            requestGrabList();
        } else {
            // No fix: the list can't load; the 60 s location loop tries again.
            ToastUtil.showToastRes(R.string.location_fail_tip);
        }
    }

    /**
     * Removing a pending 1 before sending a new one keeps a single 60-second chain; the location
     * that follows fetches the list, while message 0 is not touched here.
     */
    private void triggerRefresh() {
        if(refreshHandler != null) {
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, which GrabOrderDetailAct sets after a successful grab.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        switch(requestCode){
            case 10001:
                triggerRefresh();
                break;
        }
    }

    private final BroadcastReceiver newOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(intent.getAction(), "new_order_broadcast")) {
                triggerRefresh();
            }
        }
    };


    /**
     * Posts order_sn and type_id. Any non-null response removes the row whatever its code, and the
     * dialog then follows the code; since cancelRequests ran first, the list loop stays stopped
     * until a dialog button or onResume restarts refresh.
     */
    private void grabOrderAt(final int position, final GrabBean grabBean) {
        showState(errorState);
        GrabOrderReq req = new GrabOrderReq();
        req.addParam("order_sn", grabBean.order_sn);
        req.addParam("type_id", grabBean.type_id);
        req.targetUrl = ApiUrls.GRAB_URL;
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<GrabOrderRes>() {

            @Override
            public void onSuccess(GrabOrderRes res) throws Exception {
                hideLoading();
                if(res == null) {
                    return;
                }
                // position indexes the adapter's data, as getItem(position) shows, while the
                // RecyclerView also counts the header, so with one header data row 2 is notified
                // as row 3. The catch covers an index that is no longer in the data.
                try {
                    orderAdapter.getData().remove(position);
                    orderAdapter.notifyItemRemoved(position + orderAdapter.getHeaderLayoutCount());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                showGrabResult(res.code, grabBean);
            }

            @Override
            public void onError(int errorType, Object object) {
                hideLoading();
                // 每5秒抢单刷新
                refreshHandler.sendEmptyMessageDelayed(0, 5000);
            }
        });


    }


    /**
     * Code 1 shows the success dialog, where button 1 opens the my-order detail screen for the
     * bean's type_id and other buttons refresh; any other code shows the failure dialog, where
     * every button refreshes.
     */
    private void showGrabResult(int code, final GrabBean bean) {
        if (code == 1){
            GetOrderSucDialog getOrderSucDialog = GetOrderSucDialog.newInstance();
            getOrderSucDialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int buttonIndex) {
                    if(buttonIndex == 1){
                        // Same type_id to activity mapping as GrabOrderDetailAct.grabOrder, with
                        // 99 for the DaiYunWei screen and any unlisted id falling back to
                        // MyOrderDetailAct.
                        Class targetClass;
                        if(bean.type_id == 53) {
                            targetClass = MyOrderEleInstallDetailAct.class;
                        } else if(bean.type_id == 50) {
                            targetClass = MyOrderBaoDianDetailAct.class;
                        } else if(bean.type_id == 54) {
                            targetClass = MyOrderEleExaminationDetailAct.class;
                        } else if(bean.type_id == 99) {
                            // 代运维订单
                            targetClass = MyOrderDaiYunWeiDetailAct.class;
                        } else if(bean.type_id == 100) {
                            targetClass = MyOrderLeaseDetailAct.class;
                        } else if(bean.type_id == 52) {
                            targetClass = MyOrderEleYeKuoDetailAct.class;
                        } else {
                            targetClass = MyOrderDetailAct.class;
                        }
                        BundleParamsBean paramsBean = new BundleParamsBean();
                        paramsBean.addParam("orderId",bean.orderId);
                        ActivityStarter.start(context,targetClass , paramsBean);

                    }else {
                        triggerRefresh();
                    }
                }
            });
            getOrderSucDialog.show(getFragmentManager(), "suc_Dialog");
        } else {
            GetOrderFailDialog dialog = GetOrderFailDialog.newInstance();
            dialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int buttonIndex) {
                    triggerRefresh();
                }
            });
            dialog.show(getFragmentManager(), "fail_Dialog");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before triggerRefresh, since the handler drops messages while
        // paused.
        isPaused = false;
        triggerRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Removes pending messages of both loops, through cancelRequests for 0 and cancelRefresh for
     * 1, and unregisters the receiver added in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
        cancelRefresh();
        if (newOrderReceiver != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(newOrderReceiver);
        }

    }

    private void cancelRefresh() {
        if(refreshHandler != null) {
            refreshHandler.removeMessages(1);
        }
    }

    /**
     * Cancels by the list URL, so a grab request already sent still completes; also drops the
     * pending timed fetch.
     */
    private void cancelRequests() {
        HttpHelper.getInstance().cancel(ApiUrls.GRABS_V2_URL);
        if(refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
    }
}
