/*
 * Shows one install order: the order id comes from paramsBean, the detail is fetched, and then the
 * header fields, the progress log and an action panel are rendered. The panel and the bottom
 * button's label and action are all chosen from operaStatus. Status 2 embeds an
 * InstallSurveyHelper inline. Statuses 6, 9, 10 and 11 build an InstallOrderView, add a read-only
 * section and open an overlay in operaContainer when the button is tapped. Both helpers report
 * completion through SingleCallback, which triggers requestDetail to reload and re-render the
 * page. Activity results go to whichever helper currently exists.
 */
package com.lc.electrician.myorder.install;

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
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.EleOperaLogBean;
import com.lc.electrician.common.bean.GrabDetailByIdReq;
import com.lc.electrician.common.bean.InstallGoodsRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.OrderInstallDetailRes;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.ToastUtil;

public class MyOrderEleInstallDetailAct extends AppBaseAct {
    private String orderId;
    /**
     * Last detail loaded from the server; it stays null until the first successful response, so
     * the handlers check it first.
     */
    private OrderInstallDetailRes.Detail orderDetail;

    private TextView orderSnText;
    private TextView orderStateText;
    private ProgressBar progressBar;
    private View progressNote;
    private LinearLayout progressNoteContent;

    /**
     * Hosts the goods or zfpz overlay; it starts hidden and is cleared and hidden on back or when
     * the panel reports completion.
     */
    private LinearLayout operaContainer;
    private LinearLayout surveyContainer;
    private View bottomBar;

    private View baseOrderInfo;  //订单基本信息面板
    private TextView addTimeText;
    private TextView cityDistrictText;
    private TextView customerNameText;
    private TextView customerMobileText;
    private TextView customerAddrText;
    private TextView installTypeText;
    private TextView operaButton;

    /**
     * Non-null only while the status-2 survey panel is shown; its onDone releases it and sets it
     * to null before reloading.
     */
    private InstallSurveyHelper surveyController;
    /**
     * Created only for statuses 6, 9, 10 and 11; showGoodsPanel and showZfpzPanel use it, and
     * onClick reaches them only for those statuses, after showOperaPanel has run.
     */
    private InstallOrderView goodsPanel;
    private InstallDetailSections detailSections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResWithBack(R.string.s_i_order_detail, true);
        // Without params the screen keeps only its title: no views are bound and nothing is
        // loaded.
        if (paramsBean == null) {
            return;
        }
        detailSections = new InstallDetailSections();
        // The views must be bound before loadOrder, because the response callback writes into
        // them.
        initViews();
        loadOrder(savedInstanceState);
    }

    private void initViews() {
        bindViews();
        operaContainer = (LinearLayout) findViewById(R.id.ll_ele_opera);
        operaContainer.setVisibility(View.GONE);
    }

    /**
     * 加载数据
     */
    private void loadOrder(Bundle savedInstanceState) {
        orderId = paramsBean.getStrParam("orderId");
        requestDetail(true);
    }

    private void requestDetail(boolean showLoading) {
        // Every call shows the loading state, whatever the argument is. On success the whole page
        // is re-rendered from the new detail; on an empty response the previous content stays and
        // a toast is shown.
        showState(loadingState);
        GrabDetailByIdReq req = new GrabDetailByIdReq();
        req.targetUrl = ApiUrls.CHARGE_DETAIL_URL;
        req.addParam("order_id", orderId);

        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<OrderInstallDetailRes>() {

            @Override
            public void onSuccess(OrderInstallDetailRes orderServiceRes) {
                hideLoading();
                if (orderServiceRes == null || orderServiceRes.data == null) {
                    ToastUtil.showToastRes(R.string.get_orderdetail_fail);
                    return;
                }
                orderDetail = orderServiceRes.data;

                showOrderDetail();
            }

            @Override
            public void onError(int errType, Object errObj) {
                hideLoading();
            }
        });
    }

    private void bindViews() {
        orderSnText = (TextView) findViewById(R.id.tv_order_sn);
        orderStateText = (TextView) findViewById(R.id.tv_order_state);
        progressBar = (ProgressBar) findViewById(R.id.pb_ele_install_progress);
        progressNote = findViewById(R.id.ll_ele_install_progress_note);
        progressNoteContent = (LinearLayout) findViewById(R.id.ll_ele_install_progress_note_content);

        baseOrderInfo = findViewById(R.id.ll_base_order_info);
        installTypeText = (TextView) findViewById(R.id.tv_install_type);
        addTimeText = (TextView) findViewById(R.id.tv_order_add_time);
        cityDistrictText = (TextView) findViewById(R.id.tv_order_city_district);
        customerNameText = (TextView) findViewById(R.id.tv_customer_name);
        customerMobileText = (TextView) findViewById(R.id.tv_customer_mobile);
        customerAddrText = (TextView) findViewById(R.id.tv_customer_addr);

        surveyContainer = (LinearLayout) findViewById(R.id.ll_ele_install_survey);
        operaButton = (TextView) findViewById(R.id.tv_order_electrician_opera);
        bottomBar = findViewById(R.id.ll_order_opera_bottom);

        // The address view has no branch in onClick, so its clicks go to super.onClick.
        operaButton.setOnClickListener(this);
        customerMobileText.setOnClickListener(this);
        customerAddrText.setOnClickListener(this);
    }

    /**
     * 显示订单
     */
    private void showOrderDetail() {
        if (orderDetail == null) {
            return;
        }
        orderSnText.setText(getString(R.string.order_service_sn_tip, orderDetail.orderSn));
        // add_time is in seconds and is multiplied by a long, so a value such as 1,600,000,000
        // becomes 1,600,000,000,000 ms without int overflow.
        String addTime = DateUtils.formatMillis(orderDetail.add_time * 1000L, "yyyy-MM-dd HH:mm:ss");
        addTimeText.setText(getString(R.string.my_order_baodian_add_time, addTime));
        String city = orderDetail.cityName + orderDetail.districtName;
        cityDistrictText.setText(city);
        customerMobileText.setText(orderDetail.customerMobile);

        installTypeText.setText(orderDetail.getInstallType());
        updateOperaButton();

        // An empty customer name is shown as "***".
        if (TextUtils.isEmpty(orderDetail.customerName)) {
            customerNameText.setText("***");
        } else {
            customerNameText.setText(orderDetail.customerName);
        }

        customerAddrText.setText(orderDetail.address);

        // 订单进度显示日志
        showProgressLogs();
        // 订单操作面板显示
        showOperaPanel();
    }

    private void showProgressLogs() {
        if (orderDetail == null) {
            return;
        }
        // Logs are shown only when there is at least one; with none, progressNote keeps its
        // previous visibility.
        if (ListUtils.size(orderDetail.logs) > 0) {
            progressNote.setVisibility(View.VISIBLE);
            // The old rows are removed first, so a reload after an action does not duplicate the
            // log entries.
            progressNoteContent.removeAllViews();
            for (EleOperaLogBean log : orderDetail.logs) {
                View noteView = View.inflate(context, R.layout.item_baodian_progress_view, null);
                TextView logTime = (TextView) noteView.findViewById(R.id.order_progress_time);
                TextView logContent = (TextView) noteView.findViewById(R.id.order_progress_note);
                // Same seconds-to-milliseconds conversion as add_time, with a shorter format that
                // has two spaces.
                logTime.setText(DateUtils.formatMillis(log.log_time * 1000L, "yyyy-MM-dd  HH:mm"));
                logContent.setText(log.action_note);
                progressNoteContent.addView(noteView);
            }
        }
    }

    /**
     * 显示操作面板（勘查、上传合同等）
     */
    private void showOperaPanel() {
        // Removes the previous panel on every render. It has no null check of its own and relies
        // on showOrderDetail's check.
        surveyContainer.removeAllViews();
        // For example, status 2 builds the inline survey, status 9 builds goodsPanel plus the
        // transfer section, and a status such as 3 gets only the acceptance section.
        if (orderDetail.operaStatus == 2) {  // 立即勘查
            surveyController = new InstallSurveyHelper();
            surveyController.setCallback(new SingleCallback() {
                @Override
                public void onDone() {
                    // Setting the field to null before reloading means later activity results go
                    // to goodsPanel instead.
                    surveyController.release();
                    surveyController = null;
                    requestDetail(false);
                }
            });

            View view = View.inflate(context, R.layout.view_ele_install_start_survey, null);
            surveyContainer.addView(view);
            surveyController.setup(context, orderDetail, view);
        } else if ((orderDetail.operaStatus == 6)
                || (orderDetail.operaStatus == 9)
                || (orderDetail.operaStatus == 10)
                || (orderDetail.operaStatus == 11)) {
            goodsPanel = new InstallOrderView();
            goodsPanel.setOrderId(orderId);
            goodsPanel.setCallback(new SingleCallback() { // 多种操作
                @Override
                public void onDone() {
                    // Closes the overlay before reloading, so the re-rendered page starts with it
                    // hidden.
                    operaContainer.removeAllViews();
                    operaContainer.setVisibility(View.GONE);
                    requestDetail(false);
                }
            });
            if (orderDetail.operaStatus == 6) { // 上传合同
                detailSections.addSurveySection(context, orderDetail, surveyContainer);
            } else if (orderDetail.operaStatus == 9) {
                detailSections.addTransferSection(context, orderDetail, surveyContainer);
            } else if (orderDetail.operaStatus == 10) {
                detailSections.addStartSection(context, orderDetail, surveyContainer);
            } else if (orderDetail.operaStatus == 11) {
                detailSections.addCompletedSection(context, orderDetail, surveyContainer);
            }
        } else {
            detailSections.addAcceptanceSection(context, orderDetail, surveyContainer);
        }
    }

    private void updateOperaButton() {
        if (orderDetail == null) {
            return;
        }
        // Looks up the label for operaStatus through AppConfigManager, using the fixed category 4.
        orderStateText.setText(AppConfigManager.getInstance().getStatusText(context, 4, orderDetail.operaStatus));
        // orderStatus 2 or 4 hides the bar whatever operaStatus is.
        if ((orderDetail.orderStatus == 2)
                || (orderDetail.orderStatus == 4)) {
            bottomBar.setVisibility(View.GONE);
            return;
        }
        bottomBar.setVisibility(View.VISIBLE);
        // These labels match the status dispatch in onClick; any other status hides the bar.
        if (orderDetail.operaStatus == 2) {
            operaButton.setText("确认勘察");
        } else if (orderDetail.operaStatus == 6) {
            operaButton.setText("上传合同");
        } else if (orderDetail.operaStatus == 9) {
            operaButton.setText("开始施工");
        } else if (orderDetail.operaStatus == 10) {
            operaButton.setText("完成施工");
        } else if (orderDetail.operaStatus == 11) {
            operaButton.setText("竣工验收");
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click on this activity's views, including the overlay back control, is dropped
        // when ClickUtils.isFastClick(2000) reports it.
        if (ClickUtils.isFastClick(2000)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_order_electrician_opera) { // 订单操作
            if (orderDetail == null) {
                return;
            }
            // Status 2 commits the inline survey, 6 fetches the goods before opening its panel,
            // and 9, 10 and 11 open the zfpz panel with types 2, 3 and 4.
            if (orderDetail.operaStatus == 2) {
                if (surveyController != null) {
                    surveyController.commitSurvey(orderId);
                }
            } else if (orderDetail.operaStatus == 6) { //上传合同
                requestGoodsList();
            } else if (orderDetail.operaStatus == 9) {
                showZfpzPanel(2);
            } else if (orderDetail.operaStatus == 10) {
                showZfpzPanel(3);
            } else if (orderDetail.operaStatus == 11) {
                showZfpzPanel(4);
            }
        } else if (id == R.id.tv_customer_mobile) { // 点击电话
            if (orderDetail == null) {
                return;
            }
            if (TextUtils.isEmpty(orderDetail.customerMobile)) {
                return;
            }
            IntentUtils.callPhone(context, orderDetail.customerMobile);
        } else if (id == R.id.tv_choose_goods_go_back) { // 关闭操作面板
            operaContainer.removeAllViews();
            operaContainer.setVisibility(View.GONE);
        } else {
            super.onClick(v);
        }
    }


    // 获取商品列表
    private void requestGoodsList() {
        showState(errorState);
        // Sent with showFailMsg set to false; loading is hidden on both outcomes, and the panel
        // opens only when data is present.
        OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
        req.addParam("order_id", orderId);
        req.targetUrl = ApiUrls.CHARGE_GOODS_URL;
        req.showFailMsg = false;

        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<InstallGoodsRes>() {
            @Override
            public void onSuccess(InstallGoodsRes res) {
                hideLoading();
                if (res == null || res.data == null) {
                    return;
                }
                showGoodsPanel(res);
            }

            @Override
            public void onError(int code, Object obj) {
                hideLoading();
            }
        });
    }

    private void showGoodsPanel(InstallGoodsRes res) {
        // Replaces any open overlay, wires its back control to this activity and lets goodsPanel
        // fill the inflated view.
        operaContainer.removeAllViews();
        View view = View.inflate(context, R.layout.view_install_choose_goods, null);
        view.findViewById(R.id.tv_choose_goods_go_back).setOnClickListener(this);
        operaContainer.addView(view);
        goodsPanel.initGoodsView(context, res, view);
        operaContainer.setVisibility(View.VISIBLE);
    }

    private void showZfpzPanel(int operaType) {
        // Same overlay pattern as showGoodsPanel; operaType tells goodsPanel which status action
        // the view is for.
        operaContainer.removeAllViews();
        View view = View.inflate(context, R.layout.view_install_zfpz, null);
        view.findViewById(R.id.tv_choose_goods_go_back).setOnClickListener(this);
        operaContainer.addView(view);
        goodsPanel.initOperaView(context, operaType, view);
        operaContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only one helper gets the result: the survey helper if present, otherwise goodsPanel.
        if (surveyController != null) {
            surveyController.onActivityResult(requestCode, resultCode, data);
        } else if (goodsPanel != null) {
            goodsPanel.handlePhotoResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_my_order_install_detail;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

}
