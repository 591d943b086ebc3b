/*
 * Screen showing one lease order: it fetches the order by id, fills the header, base info and
 * progress log, and then picks panels by orderStatus. loadDetail posts the request, and on success
 * stores the response in detail and calls renderDetail, which fans out to the progress, button and
 * survey renderers. Status 1 hosts an editable SurveyResultPanel, and statuses 4, 8 and 9 prepare
 * a LeaseMeterPanel that the bottom button opens. Both panels call back to reload the order, which
 * re-runs the whole render, so each renderer resets the views it fills.
 */
package com.lc.electrician.myorder.lease;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.util.ClickUtils;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.IntentUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.GrabDetailByIdReq;
import com.lc.electrician.common.bean.OrderLeaseDetailRes;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.ToastUtil;

/**
 * 订单 --- 租赁详情
 */
public class MyOrderLeaseDetailAct extends AppBaseAct {
    // 数据
    private String orderId;
    /**
     * Latest server response; null until the first successful load, which is why click and render
     * paths check it.
     */
    private OrderLeaseDetailRes.Detail detail;

    // 订单状态
    private TextView orderSnText;
    private TextView orderStateText;

    // 时间轴进度条
    private ProgressBar progressBar;
    // 租赁结束时间
    private TextView leaseEndTimeText;
    private View leaseEndLine;
    // 时间轴状态日志
    private View progressNoteLayout;
    private LinearLayout progressNoteContent;

    // 基本信息
    private View baseInfoLayout;
    private TextView addTimeText;
    private TextView customerMobileText;
    private TextView leaseUserText;
    private TextView customerAddrText;
    private TextView leaseTimeText;
    private TextView leaseDurationText;
    private TextView refundAmountText;

    // 勘查上传
    private LinearLayout examinationSurveyLayout;
    /**
     * Exists only while orderStatus is 1; released and nulled when its work finishes.
     */
    private SurveyResultPanel startSurvey;

    // 租赁中的操作块
    private LinearLayout opsLayout;
    /**
     * Created only for statuses 4, 8 and 9; onClick and onActivityResult check for null because
     * other statuses never create it.
     */
    private LeaseMeterPanel meterOperation;

    // 底部按钮
    private View bottomBar;
    private TextView cancelButton;
    private TextView operaButton;

    private LeaseDetailViews detailViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResWithBack(R.string.s_i_order_detail, true);
        // Without launch params the screen keeps only its title and never binds views or loads
        // data.
        if (paramsBean == null) {
            return;
        }
        detailViews = new LeaseDetailViews();
        initViews();
        readArguments(savedInstanceState);
    }

    private void initViews() {
        findViews();
    }

    private void readArguments(Bundle savedInstanceState) {
        orderId = paramsBean.getStrParam("orderId");
        // The showLoading flag is passed here but loadDetail shows the loading state either way.
        loadDetail(true);
    }

    private void loadDetail(boolean showLoading) {
        showState(loadingState);

        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.targetUrl = ApiUrls.METER_DETAIL_URL;
        req.addParam("order_id", orderId);
        // Both outcomes hide the loading state; an error leaves the previous detail (if any) on
        // screen with no message.
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<OrderLeaseDetailRes>() {
            @Override
            public void onSuccess(OrderLeaseDetailRes res) {
                hideLoading();
                // A response without data counts as failure and keeps the old detail untouched.
                if (res == null || res.data == null) {
                    ToastUtil.showToastRes(R.string.get_orderdetail_fail);
                } else {
                    detail = res.data;
                    renderDetail();
                }
            }

            @Override
            public void onError(int code, Object msg) {
                hideLoading();
            }
        });
    }

    private void findViews() {
        orderSnText = findViewById(R.id.tv_order_sn);
        orderStateText = findViewById(R.id.tv_order_state);

        progressBar = findViewById(R.id.pb_lease_progress);
        leaseEndLine = findViewById(R.id.v_lease_end);
        leaseEndTimeText = findViewById(R.id.tv_order_lease_end_time);
        progressNoteLayout = findViewById(R.id.ll_lease_progress_note);
        progressNoteContent = findViewById(R.id.ll_lease_progress_note_content);

        addTimeText = findViewById(R.id.tv_order_add_time);
        baseInfoLayout = findViewById(R.id.ll_base_order_info);
        leaseUserText = findViewById(R.id.tv_order_lease_user);
        customerAddrText = findViewById(R.id.tv_customer_addr);
        customerMobileText = findViewById(R.id.tv_customer_mobile);
        leaseTimeText = findViewById(R.id.tv_lease_time);
        leaseDurationText = findViewById(R.id.tv_lease_duration);
        refundAmountText = findViewById(R.id.tv_lease_refund_amount);
        examinationSurveyLayout = findViewById(R.id.ll_examination_survey);

        opsLayout = findViewById(R.id.ll_ele_opera);
        // Kept hidden until a meter panel is opened into it from onClick.
        opsLayout.setVisibility(View.GONE);

        operaButton = findViewById(R.id.tv_order_electrician_opera);
        bottomBar = findViewById(R.id.ll_order_opera_bottom);
        cancelButton = findViewById(R.id.tv_order_electrician_cancel);

        // The address view gets this listener too, but onClick has no branch for its id, so its
        // taps reach super.onClick.
        operaButton.setOnClickListener(this);
        customerMobileText.setOnClickListener(this);
        customerAddrText.setOnClickListener(this);

    }

    private void renderDetail() {
        if (detail == null) {
            return;
        }

        orderSnText.setText(getString(R.string.order_service_sn_tip, detail.orderSn));
        // add_time is in seconds; the same value is formatted twice, once inside the add-time
        // label and once as the lease time.
        addTimeText.setText(getString(R.string.my_order_baodian_add_time, DateUtils.formatMillis(detail.add_time * 1000L, "yyyy-MM-dd HH:mm:ss")));
        leaseTimeText.setText(DateUtils.formatMillis(detail.add_time * 1000L, "yyyy-MM-dd HH:mm:ss"));
        customerMobileText.setText(detail.customerMobile);
        customerAddrText.setText(detail.address);
        // A missing customer name shows a mask rather than an empty field.
        if (TextUtils.isEmpty(detail.customerName)) {
            leaseUserText.setText("***");
        } else {
            leaseUserText.setText(detail.customerName);
        }
        leaseDurationText.setText(getString(R.string.my_order_lease_duration, detail.months));
        // Refund months arrive as a string; only a parsed value above zero, e.g. "3", shows the
        // months-and-amount text, otherwise "--".
        if (NumberUtils.parseInt(detail.refund_months) > 0) {
            refundAmountText.setText(getString(R.string.my_order_lease_refund_amount, detail.refund_months, NumberUtils.formatMoney(detail.refund_amount)));
        } else {
            refundAmountText.setText("--");
        }
        // Order matters only in that all three renderers read detail, which onSuccess has just
        // set.
        renderLeaseProgress();
        renderStatusButton();

        // 勘查面板
        renderSurveyPanel();
    }

    /**
     * The lease progress and the logs
     */
    private void renderLeaseProgress() {
        if (detail == null) {
            return;
        }

        // A set end date pushes the progress bar to 100 and recolours the end marker; with no end
        // date neither is reset.
        if (!TextUtils.isEmpty(detail.date_end)) {
            leaseEndTimeText.setText(getString(R.string.my_order_lease_end_time, detail.date_end));
            progressBar.setProgress(100);//into the end stage
            leaseEndLine.setBackgroundResource(R.drawable.bg_color_3caaab_r_90);
        } else {
            leaseEndTimeText.setText(getString(R.string.my_order_lease_end_time, "--"));
        }

        // 渲染日志logs
        if (ListUtils.size(detail.logs) > 0) {
            progressNoteLayout.setVisibility(View.VISIBLE);
            // Cleared before refilling so that a reload after a panel finishes does not duplicate
            // log rows.
            progressNoteContent.removeAllViews();
            for (OrderLeaseDetailRes.LeaseLogBean log : detail.logs) {
                View item = View.inflate(context, R.layout.item_baodian_progress_view, null);
                TextView orderProgressTime = item.findViewById(R.id.order_progress_time);
                TextView orderProgressNote = item.findViewById(R.id.order_progress_note);
                orderProgressTime.setText(log.create_time);
                orderProgressNote.setText(log.descr);
                progressNoteContent.addView(item);
            }
        }


    }

    /**
     * 渲染勘查面板
     */
    private void renderSurveyPanel() {
        // Cleared first because every reload calls this again and the LeaseDetailViews methods
        // only append.
        examinationSurveyLayout.removeAllViews();
        // Dispatch by status: 1 edits the survey, 3 and 4 show survey results, 5 to 9 add the
        // lease-start card, above 9 the lease-end card; 0 and 2 add nothing. For example, status 7
        // goes to addStartInfo.
        if (detail.orderStatus == 1) {
            startSurvey = new SurveyResultPanel();
            startSurvey.setListener(new SingleCallback() {
                @Override
                public void onDone() {
                    //  重新加载数据
                    startSurvey.release();
                    startSurvey = null;
                    loadDetail(false);
                }
            });

            View view = View.inflate(context, R.layout.view_lease_start_survey, null);
            examinationSurveyLayout.addView(view);
            // initView runs after the view is attached to the layout and after the listener is
            // set.
            startSurvey.initView(context, view);
        } else if (detail.orderStatus == 3) {
            // 查看勘查数据
            detailViews.addSurveyInfo(context, detail, examinationSurveyLayout);
        } else if (detail.orderStatus == 4) {
            // 查看勘查数据
            detailViews.addSurveyInfo(context, detail, examinationSurveyLayout);
        } else if (detail.orderStatus > 4 && detail.orderStatus <= 9) {
            detailViews.addStartInfo(context, detail, examinationSurveyLayout);
        } else if (detail.orderStatus > 9) {
            //  结束信息
            detailViews.addEndInfo(context, detail, examinationSurveyLayout);
        }

        // 状态 4、8、9 时准备电表操作面板
        if (detail.orderStatus == 4 || detail.orderStatus == 9 || detail.orderStatus == 8) {
            meterOperation = new LeaseMeterPanel();
            meterOperation.setOrderId(orderId);
            meterOperation.setListener(new LeaseMeterPanel.LeaseListener() {
                @Override
                public void onGoBack() {
                    // Going back hides the panel's views but keeps the panel object for the next
                    // button tap.
                    opsLayout.removeAllViews();
                    opsLayout.setVisibility(View.GONE);
                }

                @Override
                public void onDone() {
                    opsLayout.removeAllViews();
                    opsLayout.setVisibility(View.GONE);
                    // On completion the panel is released and a reload re-renders everything; a
                    // fresh panel is created only if the new status is again 4, 8 or 9.
                    meterOperation.release();
                    meterOperation = null;

                    loadDetail(false);

                }
            });
        }

    }

    private void renderStatusButton() {
        if (detail == null) {
            return;
        }
        // The label comes from app config; 8 is passed as a category argument together with the
        // status.
        orderStateText.setText(AppConfigManager.getInstance().getStatusText(context, 8, detail.orderStatus));
        bottomBar.setVisibility(View.VISIBLE);

        // The button text mirrors the onClick branches: status 1 confirms the survey, 4 starts the
        // lease, and 8 or 9 remove the meter; all other statuses hide the bar.
        if (detail.orderStatus == 1) {
            operaButton.setText("确认勘察");
        } else if (detail.orderStatus == 4) {
            operaButton.setText("开始租赁");
        } else if (detail.orderStatus == 8 || detail.orderStatus == 9) {
            operaButton.setText("拆除电表");
        } else {
            bottomBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick(2000) flags are dropped, which guards against repeated
        // submits.
        if (ClickUtils.isFastClick(2000)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_order_electrician_opera) {
            // 提交勘查数据--确认勘查
            if (detail == null) {
                return;
            }
            if (detail.orderStatus == 1) {
                if (startSurvey != null) {
                    startSurvey.confirmSurvey(orderId);
                }
            } else if (detail.orderStatus == 4) {
                // 4 --- 开始租赁
                if (meterOperation != null) {
                    // Start and end views open in the same opsLayout; the end view also receives
                    // detail.
                    meterOperation.showStartView(context, opsLayout);
                }
            } else if (detail.orderStatus == 8 || detail.orderStatus == 9) {
                // 8、9 --- 拆除电表
                if (meterOperation != null) {
                    meterOperation.showEndView(context, detail, opsLayout);
                }
            }

        } else if (id == R.id.tv_customer_mobile) {
            if (detail == null) {
                return;
            }
            if (TextUtils.isEmpty(detail.customerMobile)) {
                return;
            }
            // An empty phone number does nothing instead of dialing.
            IntentUtils.callPhone(context, detail.customerMobile);

        } else {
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
        // Only successful results are forwarded, and only to the meter panel; the survey panel
        // receives none.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (meterOperation != null) {
            meterOperation.handlePickResult(requestCode, resultCode, data);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.act_my_order_lease_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

}
