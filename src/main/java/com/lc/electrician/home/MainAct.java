/*
 * Drives the electrician home screen: a list of open orders to grab, headed by a MainHeadView,
 * plus periodic location updates. A main-thread handler carries two message kinds. Message 0
 * re-runs loadGrabList, whose callbacks schedule the next run 5 s later. Message 1 asks
 * LocationCache for a fix and re-posts itself every minute. onResume clears paused and calls
 * refreshAll, which restarts both loops and reloads the header; onPause sets paused so the handler
 * drops messages without rescheduling, ending both loops until the next resume. Tapping a row
 * opens its detail or grabs it, and each grab outcome shows a dialog that can refresh everything.
 */
package com.lc.electrician.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.GrabsListAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.GrabBean;
import com.lc.electrician.common.bean.GrabListRes;
import com.lc.electrician.common.bean.GrabOrderReq;
import com.lc.electrician.common.bean.GrabOrderRes;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.GetOrderFailDialog;
import com.lc.electrician.common.dialog.GetOrderSucDialog;
import com.lc.electrician.common.location.LocationCache;
import com.lc.electrician.common.location.LocationFetcher;
import com.lc.electrician.common.report.AppUpdater;
import com.lc.electrician.common.report.NotificationHelper;
import com.lc.electrician.common.service.HolderService;
import com.lc.electrician.grab.GrabOrderDetailAct;
import com.lc.electrician.myorder.elec.MyOrderDetailAct;

public class MainAct extends AppBaseAct implements BaseQuickAdapter.OnItemChildClickListener, LocationFetcher.LocationCallback {

    private GrabsListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set in onPause and cleared in onResume; while true the handler discards every message, so
     * neither polling loop survives a pause.
     */
    private boolean paused = false;
    private MainHeadView headView;

    @Override
    public int getLayoutId() {
        return R.layout.act_main;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化控件
        recyclerView = findViewById(R.id.rv_main_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new GrabsListAdapter();
        headView = new MainHeadView(context);
        // The header takes adapter position 0, so data positions must be offset by
        // getHeaderLayoutCount when notifying the adapter, as requestGrabOrder does.
        adapter.addHeaderView(headView);
        adapter.setEnableLoadMore(false);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);

        // HolderService is started only when NotificationHelper reports notifications enabled for
        // this context; otherwise it is not started here.
        if (NotificationHelper.getInstance().isEnabled(context)) {
            //启动HolderService
            HolderService.start(context);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //执行抢单轮询
        paused = false;
        refreshAll();
        // The update check runs on every resume, not only at creation.
        AppUpdater.checkUpdate(this, getSupportFragmentManager());
    }

    /**
     * Reloads the list and the header and restarts the location loop; removing pending message 1
     * before sending a new one keeps a second timer chain from starting when refreshAll runs while
     * one is already queued.
     */
    private void refreshAll() {
        //加载抢单列表
        loadGrabList();
        //头部数据加载
        if (headView != null) {
            headView.loadMainInfo();
        }

        //定位任务
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Removing pending message 0 first drops any queued poll before a new request goes out; the
     * next poll is scheduled only from the response callbacks, so polling waits for each request
     * to finish rather than firing on a fixed clock.
     */
    private void loadGrabList() {
        handler.removeMessages(0);
        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.GRABS_V2_URL;
        req.showFailMsg = false;
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<GrabListRes>() {
            @Override
            public void onSuccess(GrabListRes result) {
                //每5秒一次抢单列表轮询
                handler.sendEmptyMessageDelayed(0, 5000);
                // A null response has already rescheduled the poll above but leaves the rows and
                // the empty hint as they were.
                if (result == null || result.data == null) {
                    return;
                }

                // An empty list shows the header's empty hint, and setNewData below then clears
                // the rows.
                if (ListUtils.size(result.data) == 0) {
                    headView.setEmptyVisibility(View.VISIBLE);
                } else {
                    headView.setEmptyVisibility(View.GONE);
                }

                adapter.setNewData(result.data);
            }

            @Override
            public void onError(int code, Object error) {
                //每5秒一次抢单列表轮询
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // position indexes the adapter's data list; with no item there the click ends before
        // anything is cancelled.
        GrabBean grab = (GrabBean) this.adapter.getItem(position);
        if (grab == null) {
            return;
        }
        //先取消网络请求，就进入下单页面
        cancelRequests();
        // Request code 10001 is matched in onActivityResult, which refreshes only on RESULT_OK.
        if (id == R.id.tv_go_grab_detail) {
            BundleParamsBean params = new BundleParamsBean();
            params.addParam("grab", grab);
            ActivityStarter.startForResult(context, GrabOrderDetailAct.class, params, 10001);
        } else if (id == R.id.tv_order_state) {
            //这里点击抢单的点击事件
            requestGrabOrder(position, grab);
        }
    }

    /**
     * Sends order_sn and type_id to grab the order. Because the click already cancelled polling, a
     * successful grab does not reschedule it; polling restarts through refreshAll from a dialog
     * button, a return to this screen or the next onResume. A failed request reschedules the 5 s
     * poll directly and shows no dialog.
     */
    private void requestGrabOrder(final int position, final GrabBean grabBean) {
        showState(errorState);
        GrabOrderReq req = new GrabOrderReq();
        req.addParam("order_sn", grabBean.order_sn);
        req.addParam("type_id", grabBean.type_id);
        req.targetUrl = ApiUrls.GRAB_URL;
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<GrabOrderRes>() {
            @Override
            public void onSuccess(GrabOrderRes result) throws Exception {
                hideLoading();
                if (result == null) {
                    return;
                }
                try {
                    // The row leaves the data first; the header count is added to the data
                    // position for the notice. Failures here are only printed, so the result
                    // dialog still shows.
                    int headerCount = adapter.getHeaderLayoutCount();
                    adapter.getData().remove(position);
                    // Example: with one header view, removing data index 2 notifies adapter
                    // position 3.
                    adapter.notifyItemRemoved(position + headerCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showGrabResultDialog(result.code, grabBean);
            }

            @Override
            public void onError(int code, Object error) {
                hideLoading();
                //每5秒一次抢单列表轮询
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        });
    }


    private void showGrabResultDialog(int code, final GrabBean grabBean) {
        // Only code 1 counts as success; any other code shows the failure dialog.
        if (code == 1) {
            GetOrderSucDialog dialog = GetOrderSucDialog.newInstance();
            dialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    // Button 1 opens the order detail by orderId; any other button refreshes the
                    // home data in place.
                    if (which == 1) {
                        BundleParamsBean params = new BundleParamsBean();
                        params.addParam("orderId", grabBean.orderId);
                        ActivityStarter.start(context, MyOrderDetailAct.class, params);
                    } else {
                        refreshAll();
                    }
                }
            });
            dialog.showDialog(getSupportFragmentManager(), "suc_Dialog");
        } else {
            GetOrderFailDialog dialog = GetOrderFailDialog.newInstance();
            dialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    refreshAll();
                }
            });
            dialog.showDialog(getSupportFragmentManager(), "fail_Dialog");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results leave the list untouched here, though onResume still runs on return and
        // restarts polling either way.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 10001) {
            refreshAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both handler message kinds are removed so no poll or location request is posted after
        // destruction.
        cancelRequests();
        stopLocationTimer();
    }

    private void stopLocationTimer() {
        //结束定位任务
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    private void cancelRequests() {
        // Only the list URL is passed to cancel; grab and header requests are not cancelled here.
        HttpHelper.getInstance().cancel(ApiUrls.GRABS_V2_URL);
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    @Override
    public void onLocationResult(AMapLocation location) {
        // Invalid fixes are ignored; a valid one is handed to the adapter and every row is
        // rebound.
        if (!LocationFetcher.isInvalid(location)) {
            adapter.setLocation(location);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Built on the main looper, so list loads, location requests and UI updates triggered by
     * messages all run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving while paused are dropped, not deferred, so both loops must be
            // restarted through refreshAll.
            if (paused) {
                return;
            }
            if (msg.what == 0) {
                loadGrabList();
            } else if (msg.what == 1) {
                LocationCache.getInstance().requestLocation(MainAct.this);
                // Re-posts through the message's own target every 60 000 ms (1 × 60 × 1000) while
                // not paused.
                msg.getTarget().sendEmptyMessageDelayed(1, 1 * 60 * 1000);
            }
        }
    };

}
