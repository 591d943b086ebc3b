/*
 * Shows a single order's detail and drives its next step according to its status. onCreate binds
 * the views, and fetchDetail posts the order id; on success the response is stored in detail, and
 * fillDetail renders the fields, progress logs, bottom buttons and the status-specific panel. The
 * bottom button and onActivityResult route to whichever helper the panel created:
 * StartSurveyHelper for status 3 or ExaminationOperatePresenter for statuses 4, 7 and 8. Those
 * helpers and the cancel dialog call fetchDetail again, so each completed step reloads and
 * re-renders the whole screen.
 */
package com.lc.electrician.myorder.examination;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.IntentUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.EleOperaLogBean;
import com.lc.electrician.common.bean.GrabDetailByIdReq;
import com.lc.electrician.common.bean.InstallGoodsRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.OrderEleExaminationDetailRes;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.CancelServiceDialog;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.ToastUtil;

public class MyOrderEleExaminationDetailAct extends AppBaseAct {

    /**
     * Read from paramsBean during onCreate; it is sent with every request and passed to the
     * presenter.
     */
    private String orderId;
    private TextView orderSnView;
    private TextView orderStateView;
    private View progressNoteView, baseInfoView;
    private LinearLayout progressContainer;

    private TextView addTimeView, cityDistrictView, customerNameView, customerMobileView, customerAddrView;
    private TextView examNoteView, capacityView;
    private LinearLayout surveyLayout;
    private View bottomOperaView;
    private TextView operaButton, cancelButton;
    private LinearLayout actionLayout;
    /**
     * The last loaded detail, which stays null until the first successful fetch; click handlers
     * check it before acting.
     */
    private OrderEleExaminationDetailRes.Detail detail;
    /**
     * Created by setupOperaPanel for statuses 4, 7 and 8. showChooseGoods and showInstallZfpz
     * dereference it, so they rely on that setup having run.
     */
    private ExaminationOperatePresenter chooseGoodsHelper;
    /**
     * Set only while the status 3 panel is live; onActivityResult prefers it over the presenter.
     */
    private StartSurveyHelper startSurveyHelper;

    private ExaminationDetailViewBuilder detailViewBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResWithBack(R.string.s_i_order_detail, true);
        // Without launch params there is no order id, so nothing is bound or fetched.
        if (paramsBean == null) {
            return;
        }

        detailViewBuilder = new ExaminationDetailViewBuilder();
        initViews();
        loadOrderId(savedInstanceState);
    }

    private void initViews() {
        bindViews();
    }

    private void loadOrderId(Bundle savedInstanceState) {
        orderId = paramsBean.getStrParam("orderId");
        fetchDetail(true);
    }

    /**
     * Each call reissues the request and, on success, rebuilds the screen from the new detail. A
     * null response or null data only shows a toast and keeps the previous content.
     */
    private void fetchDetail(boolean showLoading) {
        showState(loadingState);
        GrabDetailByIdReq orderReq = new GrabDetailByIdReq();
        orderReq.targetUrl = com.lc.electrician.ApiUrls.CHECKS_DETAIL_URL;
        orderReq.addParam("order_id", orderId);
        HttpHelper.getInstance().postAsync(context, orderReq, new ResponseCallback<OrderEleExaminationDetailRes>() {

            @Override
            public void onSuccess(OrderEleExaminationDetailRes res) {
                hideLoading();
                if (res == null || res.data == null) {
                    ToastUtil.showToastRes(R.string.get_orderdetail_fail);
                    return;
                }
                detail = res.data;
                fillDetail();
            }

            @Override
            public void onError(int errorCode, Object errorMsg) {
                hideLoading();
            }
        });
    }

    private void bindViews() {
        orderSnView = findViewById(R.id.tv_order_sn);
        orderStateView = findViewById(R.id.tv_order_state);
        progressNoteView = findViewById(R.id.ll_examination_progress_note);
        progressContainer = findViewById(R.id.ll_examination_progress_note_content);
        baseInfoView = findViewById(R.id.ll_base_order_info);
        addTimeView = findViewById(R.id.tv_order_add_time);
        cityDistrictView = findViewById(R.id.tv_order_city_district);
        customerNameView = findViewById(R.id.tv_customer_name);
        customerMobileView = findViewById(R.id.tv_customer_mobile);
        customerAddrView = findViewById(R.id.tv_customer_addr);
        examNoteView = findViewById(R.id.tv_ele_examination_note);
        capacityView = findViewById(R.id.tv_examination_capacity);
        surveyLayout = findViewById(R.id.ll_examination_survey);
        actionLayout = findViewById(R.id.ll_ele_opera);
        actionLayout.setVisibility(View.GONE);
        operaButton = findViewById(R.id.tv_order_electrician_opera);
        bottomOperaView = findViewById(R.id.ll_order_opera_bottom);
        cancelButton = findViewById(R.id.tv_order_electrician_cancel);

        // Clicks on these views are routed in onClick; the cancel button gets its listener in
        // updateOperaButtons, and only when it is shown.
        operaButton.setOnClickListener(this);
        customerMobileView.setOnClickListener(this);
        customerAddrView.setOnClickListener(this);
    }

    private void fillDetail() {
        if (detail == null) {
            return;
        }
        orderSnView.setText(getString(R.string.order_service_sn_tip, detail.orderSn));
        // add_time is in seconds; the 1000L factor makes the product a long number of
        // milliseconds.
        addTimeView.setText(DateUtils.formatMillis(detail.add_time * 1000L, "yyyy-MM-dd HH:mm:ss"));
        cityDistrictView.setText(detail.cityName + detail.districtName);
        customerMobileView.setText(detail.customerMobile);
        if (!TextUtils.isEmpty(detail.admin_note)) {
            examNoteView.setText(detail.admin_note);
        }
        if (!TextUtils.isEmpty(detail.capacity)) {
            capacityView.setText(detail.capacity);
        }
        updateOperaButtons();
        if (TextUtils.isEmpty(detail.customerName)) {
            // A missing name is shown masked.
            customerNameView.setText("***");
        } else {
            customerNameView.setText(detail.customerName);
        }
        customerAddrView.setText(detail.address);

        fillProgressLogs();
        setupOperaPanel();
    }

    private void fillProgressLogs() {
        if (this.detail == null) {
            return;
        }
        // With no logs the section keeps its layout visibility. With logs the container is cleared
        // before refilling, so repeated fetches do not duplicate entries.
        if (ListUtils.size(this.detail.logs) > 0) {
            progressNoteView.setVisibility(View.VISIBLE);
            progressContainer.removeAllViews();
            for (EleOperaLogBean bean : detail.logs) {
                View logView = View.inflate(context, R.layout.item_baodian_progress_view, null);
                TextView timeView = logView.findViewById(R.id.order_progress_time);
                TextView noteView = logView.findViewById(R.id.order_progress_note);
                timeView.setText(DateUtils.formatMillis(bean.log_time * 1000L, "yyyy-MM-dd  HH:mm"));
                noteView.setText(bean.action_note);
                progressContainer.addView(logView);
            }
        }
    }

    /**
     * Rebuilds surveyLayout for the current status. Status 3 gets a survey helper that releases
     * itself and refetches when done. Statuses 4, 7 and 8 get a presenter for the bottom button
     * plus a section from detailViewBuilder. Every other status gets the service-end section.
     */
    private void setupOperaPanel() {
        // Cleared on every rebuild, because fillDetail runs after every successful fetch.
        surveyLayout.removeAllViews();
        if (this.detail.operaStatus == 3) {
            //去踏勘
            surveyLayout.removeAllViews();
            startSurveyHelper = new StartSurveyHelper();
            startSurveyHelper.setCallback(new SingleCallback() {
                @Override
                public void onDone() {
                    // The helper is released and dropped before the refetch, so later activity
                    // results no longer reach it.
                    startSurveyHelper.release();
                    startSurveyHelper = null;
                    fetchDetail(false);
                }
            });
            final View startSurvey = View.inflate(context, R.layout.view_ele_examination_start_survey, null);
            surveyLayout.addView(startSurvey);
            startSurveyHelper.initView(context, startSurvey);
        } else if (detail.operaStatus == 4 || detail.operaStatus == 7
                || detail.operaStatus == 8
        ) {
            //选择服务套餐
            //上传支付凭证

            chooseGoodsHelper = new ExaminationOperatePresenter();
            chooseGoodsHelper.setOrderId(orderId);
            chooseGoodsHelper.setListener(new SingleCallback() {
                @Override
                public void onDone() {
                    // Closes the goods or payment view inflated into the action area before
                    // reloading.
                    actionLayout.removeAllViews();
                    actionLayout.setVisibility(View.GONE);
                    fetchDetail(false);
                }
            });
            if (detail.operaStatus == 4) {
                detailViewBuilder.addSurveySection(context, detail, surveyLayout);
            } else if (detail.operaStatus == 7) {
                detailViewBuilder.addPaymentSection(context, detail, surveyLayout);
            } else if (detail.operaStatus == 8) {
                detailViewBuilder.addServiceStartSection(context, detail, surveyLayout);
            }
        } else {
            detailViewBuilder.addServiceEndSection(context, detail, surveyLayout);
        }
    }

    private void updateOperaButtons() {
        if (detail == null) {
            return;
        }
        // The status label is looked up through AppConfigManager by operaStatus.
        orderStateView.setText(AppConfigManager.getInstance().getStatusText(context, 6, detail.operaStatus));
        // For orderStatus 2 or 4 the whole bottom bar is hidden. Otherwise cancel appears for
        // operaStatus up to 5, the main label follows operaStatus 3, 4, 7 or 8, and any other
        // status hides the bar.
        if (detail.orderStatus == 2 || detail.orderStatus == 4) {
            bottomOperaView.setVisibility(View.GONE);
        } else {
            if (detail.operaStatus <= 5) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(this);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            bottomOperaView.setVisibility(View.VISIBLE);
            if (detail.operaStatus == 3) {
                operaButton.setText("确认勘察");
            } else if (detail.operaStatus == 4) {
                operaButton.setText("选择费用");
            } else if (detail.operaStatus == 7) {
                operaButton.setText("开始服务");
            } else if (detail.operaStatus == 8) {
                operaButton.setText("结束服务");
            } else {
                bottomOperaView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the goods choices for status 4. A null response or null data leaves the action area
     * untouched.
     */
    private void requestInstallGoods() {
        showState(errorState);
        OrderCommitOrderStateReq goodsReq = new OrderCommitOrderStateReq();
        goodsReq.addParam("order_id", orderId);
        goodsReq.targetUrl = com.lc.electrician.ApiUrls.CHECKS_GOODS_URL;
        goodsReq.showFailMsg = false;
        HttpHelper.getInstance().postAsync(context, goodsReq, new ResponseCallback<InstallGoodsRes>() {

            @Override
            public void onSuccess(InstallGoodsRes res) {
                hideLoading();
                if (res == null || res.data == null) {
                    return;
                }
                showChooseGoods(res);
            }

            @Override
            public void onError(int errorCode, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * Relies on chooseGoodsHelper from setupOperaPanel; the back link routes to onClick, which
     * closes the area.
     */
    private void showChooseGoods(InstallGoodsRes res) {
        actionLayout.removeAllViews();
        View chooseGoodsView = View.inflate(context, R.layout.view_examination_choose_goods, null);
        chooseGoodsView.findViewById(R.id.tv_choose_goods_go_back).setOnClickListener(this);
        actionLayout.addView(chooseGoodsView);
        chooseGoodsHelper.initGoodsView(context, this.detail, res, chooseGoodsView);
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * onClick passes 2 for status 7 and 3 for status 8; the value goes straight to the presenter.
     */
    private void showInstallZfpz(int operaStatus) {
        actionLayout.removeAllViews();
        View installZfpzView = View.inflate(context, R.layout.view_install_zfpz, null);
        installZfpzView.findViewById(R.id.tv_choose_goods_go_back).setOnClickListener(this);
        actionLayout.addView(installZfpzView);
        chooseGoodsHelper.initOperateView(context, operaStatus, installZfpzView);
        actionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Taps flagged by ClickUtils.isFastClick(2000) are dropped before any routing.
        if (ClickUtils.isFastClick(2000)) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.tv_order_electrician_opera) {
            //安装工人操作

            if (this.detail == null) {
                return;
            }
            if (detail.operaStatus == 3) {
                //确认勘察
                if (startSurveyHelper != null) {
                    // Status 3 submits through the survey helper, whose callback triggers the
                    // refetch.
                    startSurveyHelper.submit(orderId);
                }
            } else if (detail.operaStatus == 4) {
                //显示选择配件
                requestInstallGoods();
            } else if (detail.operaStatus == 7) {
                //上传支付凭证
                showInstallZfpz(2);
            } else if (detail.operaStatus == 8) {
                showInstallZfpz(3);
            }
        } else if (id == R.id.tv_customer_mobile) {
            if (this.detail == null) {
                return;
            }
            if (TextUtils.isEmpty(this.detail.customerMobile)) {
                return;
            }
            IntentUtils.callPhone(context, this.detail.customerMobile);
        } else if (id == R.id.tv_order_electrician_cancel) {
            if (this.detail == null) {
                return;
            }
            // Only button id 2 from the cancel dialog triggers a refetch.
            CancelServiceDialog dialog = CancelServiceDialog.newInstance(this.detail.orderId);
            dialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int buttonId) {
                    if (buttonId == 2) {
                        fetchDetail(false);
                    }
                }
            });
            dialog.showDialog(getSupportFragmentManager(), "cancel_service");
        } else if (id == R.id.tv_choose_goods_go_back) {
            // The back link only hides the action area; the order itself is not changed.
            actionLayout.removeAllViews();
            actionLayout.setVisibility(View.GONE);
        } else {
            // Any other id is left to the base class.
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are forwarded: to the survey helper when it is set, otherwise to the
        // presenter.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (startSurveyHelper != null) {
            startSurveyHelper.handlePhotoResult(requestCode, resultCode, data);
        } else if (chooseGoodsHelper != null) {
            chooseGoodsHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_my_order_ele_examination_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
