/*
 * Shows one order fetched by its id and switches the lower part of the screen by orderStatus.
 * Status 1 hosts a DaiYunWeiOrderForm, any higher status hosts a DaiYunWeiInfoView, and the bottom
 * action button appears only for status 1 or 4. onCreate reads orderId from paramsBean and loads
 * the detail. Each successful load stores the detail and rebinds every section, and either
 * helper's completion callback starts a new load. Button clicks and activity results go to
 * whichever helper currently exists.
 */
package com.lc.electrician.myorder.daiyunwei;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.IntentUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.GrabDetailByIdReq;
import com.lc.electrician.common.bean.OrderDaiYunWeiDetailRes;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.ToastUtil;

/**
 * 代运维订单
 */
public class MyOrderDaiYunWeiDetailAct extends AppBaseAct {

    private View llBaseOrderInfo;
    private TextView tvOrderSn;
    private TextView tvOrderState;
    private TextView tvOrderAddTime;
    private TextView tvCustomerMobile;
    private TextView tvCustomerAddr;
    private TextView tvTransformerCapacity;
    private TextView tvOrderAmount;
    private TextView tvTransformerYears;
    /**
     * Set only while the order is in status 1; it is released and set to null when its form
     * completes.
     */
    private DaiYunWeiOrderForm startSurveyHelper;
    /**
     * A new instance is created on every bind for status above 1. After completion it is released
     * but not set to null; it is only replaced by the next bind.
     */
    private DaiYunWeiInfoView pdfHelper;
    private LinearLayout llEleOpera;
    private LinearLayout llExaminationSurvey;
    private View llOrderOperaBottom;
    private TextView tvOperaButton;
    private TextView tvCancel;

    private String orderId;
    private OrderDaiYunWeiDetailRes.Detail detail;
    /**
     * Cached after the first config fetch, so later rebinds set the years text without another
     * request.
     */
    private AppCfgRes.DaiYunWeiCfg daiYunWeiCfg;

    @Override
    public int getLayoutId() {
        return R.layout.act_my_order_dai_yun_wei_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResWithBack(R.string.s_i_order_detail, true);
        // Without paramsBean, the views are never looked up and no load is made, so the screen
        // keeps only its title bar.
        if (paramsBean == null) {
            return;
        }
        initViews();
        initData(savedInstanceState);
    }

    private void initViews() {
        findViews();
    }

    private void initData(Bundle savedInstanceState) {
        orderId = paramsBean.getStrParam("orderId");
        loadDetail(true);
    }

    /**
     * Sends order_id to the detail endpoint. If the response or its data is null, a toast is shown
     * and the screen keeps whatever it last bound.
     */
    private void loadDetail(boolean showLoading) {
        showState(loadingState);
        GrabDetailByIdReq rq = new GrabDetailByIdReq();
        rq.targetUrl = ApiUrls.YEAR_DETAIL_URL;
        rq.addParam("order_id", orderId);
        HttpHelper.getInstance().postAsync(context, rq, new ResponseCallback<OrderDaiYunWeiDetailRes>() {
            @Override
            public void onSuccess(OrderDaiYunWeiDetailRes data) {
                hideLoading();
                if(data == null || data.data == null){
                    ToastUtil.showToastRes(R.string.get_orderdetail_fail);
                    return;
                }
                detail = data.data;
                bindDetail();
            }

            @Override
            public void onError(int errorCode, Object result) {
                hideLoading();
            }
        });
    }


    private void findViews() {
        tvOrderSn = findViewById(R.id.tv_order_sn);
        tvOrderState = findViewById(R.id.tv_order_state);
        llBaseOrderInfo = findViewById(R.id.ll_base_order_info);
        tvOrderAddTime = findViewById(R.id.tv_order_add_time);
        tvCustomerMobile = findViewById(R.id.tv_customer_mobile);
        tvCustomerAddr = findViewById(R.id.tv_customer_addr);
        tvTransformerCapacity = findViewById(R.id.tv_transformer_capacity);
        tvTransformerYears = findViewById(R.id.tv_transformer_years);
        tvOrderAmount = findViewById(R.id.tv_order_amount);
        llExaminationSurvey = findViewById(R.id.ll_examination_survey);
        llEleOpera = findViewById(R.id.ll_ele_opera);
        llEleOpera.setVisibility(View.GONE);
        tvOperaButton = findViewById(R.id.tv_order_electrician_opera);
        llOrderOperaBottom = findViewById(R.id.ll_order_opera_bottom);
        tvCancel = findViewById(R.id.tv_order_electrician_cancel);
        tvOperaButton.setOnClickListener(this);
        tvCustomerMobile.setOnClickListener(this);
        tvCustomerAddr.setOnClickListener(this);
    }


    private void bindDetail() {
        if(detail == null){
            return;
        }
        tvOrderSn.setText(getString(R.string.order_service_sn_tip, detail.orderSn));
        // add_time is in seconds and is multiplied by 1000L, so the math is done in long. For
        // example, 1700000000 seconds becomes 1700000000000 ms, which would not fit in an int.
        tvOrderAddTime.setText(DateUtils.formatMillis(detail.add_time * 1000L, "yyyy-MM-dd HH:mm:ss"));
        tvCustomerMobile.setText(detail.customerMobile);
        tvCustomerAddr.setText(detail.address);
        if(!TextUtils.isEmpty(detail.capacity)){
            tvTransformerCapacity.setText(getString(R.string.order_capacity_unit, detail.capacity));
        }
        // The amount is capacity times price. For example, capacity "100" and price "2.5" give
        // 250.0, which is shown as "250.00".
        double amount = NumberUtils.parseDouble(detail.capacity) * NumberUtils.parseDouble(detail.price);
        tvOrderAmount.setText(getString(R.string.s_cash_format, NumberUtils.formatMoney(amount + "")));
        bindStatus();
        bindSurveySection();
        bindTransformerYears();
    }


    /**
     * The parsed years value is an index into the configured years list. A cached config is used
     * directly; otherwise it is fetched and stored for next time.
     */
    private void bindTransformerYears() {
        if(detail == null){
            return;
        }
        if(daiYunWeiCfg != null && daiYunWeiCfg.years != null){
            tvTransformerYears.setText(daiYunWeiCfg.years.get(NumberUtils.parseInt(this.detail.years)));
        }else{
            AppConfigManager.getInstance().getDaiYunWei(new AppConfigManager.DaiYunWeiCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onDaiYunWei(AppCfgRes.DaiYunWeiCfg cfg) {
                    daiYunWeiCfg = cfg;
                    if(daiYunWeiCfg != null && daiYunWeiCfg.years != null){
                        tvTransformerYears.setText(daiYunWeiCfg.years.get(NumberUtils.parseInt(detail.years)));
                    }
                }
            });
        }
    }


    /**
     * Clearing the container first keeps a reload from stacking a second section under the old
     * one. A status of 0 or below adds nothing.
     */
    private void bindSurveySection() {
        llExaminationSurvey.removeAllViews();
        if(detail.orderStatus == 1){//开始勘察
            startSurveyHelper = new DaiYunWeiOrderForm();
            startSurveyHelper.setCallback(new SingleCallback() {
                @Override
                public void onDone() {
                    startSurveyHelper.release();
                    startSurveyHelper = null;
                    loadDetail(false);
                }
            });
            View startSurvey = View.inflate(context, R.layout.view_ele_dai_yun_wei_start_survey, null);
            llExaminationSurvey.addView(startSurvey);
            // The form layout is added to the container before bindView, so the helper fills views
            // that are already attached.
            startSurveyHelper.bindView(context, this.detail, startSurvey);
        }else if(detail.orderStatus > 1){
            // Each rebind builds a new helper and a new inflated section, and the old helper's
            // listeners go with the removed views.
            pdfHelper = new DaiYunWeiInfoView();
            pdfHelper.setCallback(new SingleCallback() {
                @Override
                public void onDone() {
                    pdfHelper.release();
                    loadDetail(false);
                }
            });
            pdfHelper.bindInfo(context, this.detail, llExaminationSurvey);
        }
    }


    private void bindStatus() {
        if(detail == null){
            return;
        }
        // The status text is looked up in config group 7 using the numeric orderStatus.
        tvOrderState.setText(AppConfigManager.getInstance().getStatusText(context, 7, detail.orderStatus));
        llOrderOperaBottom.setVisibility(View.VISIBLE);
        // Only statuses 1 and 4 keep the bottom bar; every other status hides it, so onClick never
        // sees the action button in those states.
        if(detail.orderStatus == 1){
            tvOperaButton.setText("确认勘察");
        }else if(detail.orderStatus == 4){
            tvOperaButton.setText("确认上传报告");
        }else {
            llOrderOperaBottom.setVisibility(View.GONE);
        }
    }

    /**
     * While isFastClick(2000) reports a fast click, every branch is skipped, including the one
     * that passes the click on to super.
     */
    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick(2000)) {
            int id = v.getId();
            if (id == R.id.tv_order_electrician_opera) {//各种状态的操作按钮
                if(detail == null){
                    return;
                }
                if(detail.orderStatus == 1){
                    if(startSurveyHelper != null){
                        startSurveyHelper.submit(orderId);
                    }
                    return;
                }
                // For status 4 the button only starts commitReport, which returns early with a
                // toast when no PDF has been picked yet.
                if(detail.orderStatus == 4){
                    if(pdfHelper != null){
                        pdfHelper.commitReport(orderId);
                    }
                }
            } else if (id == R.id.tv_customer_mobile) {//拨打电话
                if(detail == null){
                    return;
                }
                if(TextUtils.isEmpty(detail.customerMobile)){
                    return;
                }
                IntentUtils.callPhone(context, detail.customerMobile);
            }else if (id == R.id.tv_choose_goods_go_back) {//返回
                llEleOpera.removeAllViews();
                llEleOpera.setVisibility(View.GONE);
            } else {
                super.onClick(v);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The form helper takes priority: while startSurveyHelper exists, results never reach
     * pdfHelper, whatever their request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        if(startSurveyHelper != null){
            startSurveyHelper.onPhotoResult(requestCode, resultCode, data);
            return;
        }
        if(pdfHelper != null){
            pdfHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
