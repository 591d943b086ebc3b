/*
 * Builds and runs the action panel for one step of a work order. bindOperation picks a layout by
 * opType, inflates it into the given container and wires its inputs, picture sections and commit
 * button. The review, person-choosing and power-time steps post one request straight from their
 * button. The other steps go through commitOperation, a confirmation dialog, submitWithPics and
 * PicUploader, and end in submitRequest. Picture and PDF picks are started as activities for
 * result on the host, which must pass the results back through onPickResult. The steps share
 * fields such as opType, picAdapter, inputField, checkState, pendingPics and pdfName, so
 * bindOperation has to run before anything else.
 */
package com.lc.electrician.myorder.yekuo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.permission.PermissionRequester;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.DateUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.baselib.util.StorageUtil;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.ShowThumbPicAdapter;
import com.lc.electrician.common.adapter.SurveyChooseValueAdapter;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.OrderYeKuoDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.ChooseArrayValueDialog;
import com.lc.electrician.common.dialog.DatePickerDialog;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 业扩工单详情操作
 * */
public class YeKuoOrderOperaView implements TitleAndPicAdapter.PicClickListener{

    /**
     * Set by bindOperation and nulled by release. The code casts it to Activity to start pickers
     * and to FragmentActivity to show dialogs, so it must be such an activity. Loading indicators
     * only appear when it is an AppBaseAct.
     */
    private Context context;

    /**
     * Stored by bindOperation before any inflate method runs. buildPicSections, the
     * inflateNormalOpera title, submitWithPics and the upload key mapping all read this field
     * rather than a parameter. Each value from -1 to 14 selects one panel; any other value
     * inflates nothing.
     */
    private int opType;

    /****输入框*****/
    private EditText inputField;
    /**
     * Note box of whichever review panel (opType 0 or 4) was bound last. Its text is read when the
     * commit button is tapped and sent as check_reason only when it is not empty.
     */
    private EditText noteInput;
    /**
     * Shows the accepted PDF name without its extension. Only inflateUploadDesign assigns it, so
     * handlePdfResult relies on that panel having been bound.
     */
    private TextView programmeNameView;
    /**
     * Section adapter of the latest panel that has pictures; onPicClick, onPickResult,
     * checkPicsFilled and submitWithPics all read it. The panels for opTypes 0, 2, 3, 4, 7 and 13
     * never create one, and none of the opType 3 commit steps touch it.
     */
    private TitleAndPicAdapter picAdapter;
    /**
     * Section index saved when the picker is launched and read back in onPickResult, which adds
     * the chosen files to that section.
     */
    private int pickPosition;

    /**
     * check_state value posted by both review panels. buildPassChoices resets it to "1", and a tap
     * replaces it with the tapped choice's value, so it is "1" for the first choice and "2" for
     * the second.
     */
    private String checkState = "1";
    /**
     * Date last picked in the power-plan panel. It is created on the first tap, so the picker
     * starts at the current time, and is then kept, so reopening the picker starts at the last
     * choice.
     */
    private Calendar planCalendar;

    /**
     * Gets onDone after any post that returns a non-null response, whichever panel sent it. Errors
     * and null responses only hide the loading indicator.
     */
    private SingleCallback callback;

    /**
     * Passed to every uploadPics call, and replaced only when onUploaded reports a code of 0.
     */
    private ArrayList<String> pendingPics = new ArrayList<>();

    /**
     * Name of the chosen PDF without its extension. handlePdfResult sets it and resets it to null
     * when it refuses a file; commitOperation refuses opType 3 while it is empty.
     */
    private String pdfName;

    /**
     * Holds the whole result intent rather than only its Uri. Nothing here clears it. After a
     * refused pick pdfName is null, so commitOperation stops before this older intent is read.
     */
    private Intent pickedIntent;

    /**
     * Replaces any earlier listener; release sets it back to null.
     */
    public void setCallback(SingleCallback callback) {
        this.callback = callback;
    }

    /**
     * 绑定
     * */
    public void bindOperation(Context context, final OrderYeKuoDetailRes.Detail detail,
                              int opType, LinearLayout layout){
        // Both fields are stored first because every inflate method below and the later commit
        // path read them.
        this.context = context;
        this.opType = opType;
        // Each call adds one more view to layout and points inputField, picAdapter and the other
        // view fields at it, so after binding twice the fields refer only to the newest view.
        // Steps 1, 8 to 12 and 14 share inflateNormalOpera, which differs only in title and
        // picture sections.
        if (opType == -1){
            // 开始查勘
            inflateStartSurvey(context, layout);
        } else if (opType == 0){
            // 查勘审核
            inflateExamineSurvey(context, detail.orderId , layout);
        } else if (opType == 1){
            // 上传供电方案
            inflateNormalOpera(context, detail.orderId, layout);
        } else if (opType == 2){
            // 选择设计人员
            inflateChooseDesign(context, detail, layout);
        } else if (opType == 3){
            // 上传设计图
            inflateUploadDesign(context, detail, layout);
        } else if (opType == 4){
            // 设计方案审核
            inflateExamineDesign(context, detail.orderId, layout);
        } else if (opType == 5){
            // 上传合同
            inflateUploadContract(context, detail.orderId, layout);
        } else if (opType == 6){
            // 上传收款凭证
            inflatePaymentReceipt(context, detail, layout);
        } else if (opType == 7){
            // 选择负责人
            inflateChooseLeader(context, detail, layout);
        } else if (opType == 8){
            // 组织施工
            inflateNormalOpera(context, detail.orderId, layout);
        } else if (opType == 9){
            // 物资准备
            inflateNormalOpera(context, detail.orderId, layout);
        } else if (opType == 10){
            // 项目开工
            inflateNormalOpera(context, detail.orderId, layout);
        } else if (opType == 11){
            // 中间验收
            inflateNormalOpera(context, detail.orderId, layout);
        } else if (opType == 12){
            // 竣工验收
            inflateNormalOpera(context, detail.orderId, layout);
        } else if (opType == 13){
            // 设定计划送电方案时间
            inflateChoosePowerPlan(context, detail, layout);
        } else if (opType == 14){
            // 项目送电
            inflateNormalOpera(context, detail.orderId, layout);
        }
    }

    /**
     * 开始查勘
     * */
    private void inflateStartSurvey(Context context, LinearLayout layout) {
        // Nothing in this method sets a click listener. Step -1 is submitted through the public
        // commitOperation, whose checkSurveyParams reads inputField as the survey worker's name.
        View view = View.inflate(context, R.layout.view_ele_yekuo_start_survey, null);
        layout.addView(view);

        inputField = view.findViewById(R.id.et_survey_user);
        RecyclerView recyclerView = view.findViewById(R.id.rv_survey_pic);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // buildPicSections reads the opType field that bindOperation has already set; for -1 it
        // gives three survey sections.
        picAdapter = new TitleAndPicAdapter(buildPicSections());
        picAdapter.setEditable(true);
        // Thumbnail and delete taps from every section arrive at this object through onPicClick.
        picAdapter.setPicClickListener(this);
        recyclerView.setAdapter(picAdapter);
    }

    /**
     * 查勘审核
     * */
    private void inflateExamineSurvey(final Context context, final String orderId, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_ye_kuo_examine_survey, null);
        layout.addView(view);

        noteInput = view.findViewById(R.id.et_survey_note);
        final RecyclerView resultView = view.findViewById(R.id.rv_survey_result);
        resultView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final SurveyChooseValueAdapter adapter = new SurveyChooseValueAdapter();
        resultView.setAdapter(adapter);

        // buildPassChoices also resets checkState to "1", so the default value matches the first
        // choice, which it marks as chosen.
        adapter.setNewData(buildPassChoices());
        if (ListUtils.size(adapter.getData()) > 0){
            // The RecyclerView's tag holds the current choice. Starting it at item 0 lets the
            // first tap on the other item clear item 0's mark.
            resultView.setTag(adapter.getItem(0));
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                Object lastChoose = resultView.getTag();
                AppCfgRes.ChooseValue chooseValue = adapter.getItem(position);
                // Choices are compared by identity, so tapping the one already chosen changes
                // nothing.
                if (chooseValue == lastChoose){
                    return;
                }
                if (lastChoose != null){
                    ((AppCfgRes.ChooseValue)lastChoose).choose = false;
                }
                chooseValue.choose = true;
                // Only BaoDianPayType choices carry a value. Both items made by buildPassChoices
                // are of that type, so checkState follows every tap that changes the choice.
                if (chooseValue instanceof AppCfgRes.BaoDianPayType){
                    checkState = ((AppCfgRes.BaoDianPayType)chooseValue).value;
                }
                // The whole list is redrawn because two rows change: the old choice loses its mark
                // and the new one gains it.
                adapter.notifyDataSetChanged();
                resultView.setTag(chooseValue);
            }
        });

        View commitBtn = view.findViewById(R.id.tv_examine_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
                String note = noteInput.getText().toString();
                if (!TextUtils.isEmpty(note)){
                    req.addParam("check_reason", note);
                }
                req.targetUrl = ApiUrls.YEKUO_CONFIRM_KANCA_URL;
                req.addParam("order_id", orderId);
                // check_state carries checkState as tapped, or "1" when nothing was tapped.
                req.addParam("check_state", checkState);
                // Both outcomes of the post hide this indicator again.
                showLoading(2);
                HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response) throws Exception {
                        hideLoading();
                        // A null response only hides the indicator: no toast and no onDone, so the
                        // panel stays as it is.
                        if (response == null){
                            return;
                        }

                        ToastUtil.showToast(response.msg);
                        if (callback != null){
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onError(int errorCode, Object errorMsg) {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 通用操作：上传照片并提交
     * */
    private void inflateNormalOpera(Context context, final String orderId, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_yekuo_normal_opera, null);
        layout.addView(view);

        // The title comes from the opType field. Only the opTypes that bindOperation sends here
        // have a branch.
        TextView titleView = view.findViewById(R.id.tv_opera_title);
        if (opType == 1){
            // 上传供电方案
            titleView.setText("上传供电方案");
        } else if (opType == 8){
            // 组织施工
            titleView.setText("组织实施");
        } else if (opType == 9){
            // 物资准备
            titleView.setText("物资准备");
        } else if (opType == 10){
            // 项目开工
            titleView.setText("项目开工");
        } else if (opType == 11){
            // 中间验收
            titleView.setText("中间验收");
        } else if (opType == 12){
            // 竣工验收
            titleView.setText("竣工验收");
        } else if (opType == 14){
            // 项目送电
            titleView.setText("项目送电");
        }

        RecyclerView recyclerView = view.findViewById(R.id.rv_opera_pic);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // buildPicSections chooses the sections from opType: two for step 9 and one for each other
        // step sent here.
        picAdapter = new TitleAndPicAdapter(buildPicSections());
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        recyclerView.setAdapter(picAdapter);

        View commitBtn = view.findViewById(R.id.tv_opera_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitOperation validates every section and asks for confirmation before
                // anything is uploaded.
                commitOperation(opType, orderId);
            }
        });
    }

    /**
     * 选择设计人员
     * */
    private void inflateChooseDesign(final Context context, final OrderYeKuoDetailRes.Detail detail, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_yekuo_choose_design, null);
        layout.addView(view);

        final TextView userView = view.findViewById(R.id.tv_design_user);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only when worker_design has entries. With none, the tap does
                // nothing and commit keeps refusing.
                if (ListUtils.size(detail.worker_design) > 0) {
                    ChooseArrayValueDialog.newInstance("选择设计人员", detail.worker_design, new ChooseArrayValueDialog.ValueSelectListener<OrderYeKuoDetailRes.WorkerDesignInfo>(){
                        @Override
                        public void onValueSelected(int position, OrderYeKuoDetailRes.WorkerDesignInfo item) {
                            userView.setText(item.truename);
                            // The chosen worker is kept as the view's tag, and commit reads that
                            // tag, not the name shown.
                            userView.setTag(item);
                        }
                    }).show(((FragmentActivity)context).getSupportFragmentManager(), "design_dialog");
                }
            }
        });

        View commitBtn = view.findViewById(R.id.tv_opera_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
                Object target = userView.getTag();
                // A null tag, meaning nothing has been chosen yet, fails the instanceof test, so
                // the request is never sent without a worker.
                if (!(target instanceof OrderYeKuoDetailRes.WorkerDesignInfo)){
                    ToastUtil.showToast("请选择设计人员");
                    return;
                }
                req.targetUrl = ApiUrls.YEKUO_SET_SJRY_URL;
                req.addParam("order_id", detail.orderId);
                // worker_id is the chosen entry's operator_id, not its display name.
                req.addParam("worker_id", ((OrderYeKuoDetailRes.WorkerDesignInfo)target).operator_id);
                showLoading(2);
                HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response) throws Exception {
                        hideLoading();
                        if (response == null){
                            return;
                        }

                        ToastUtil.showToast(response.msg);
                        if (callback != null){
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onError(int errorCode, Object errorMsg) {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 上传设计方案
     * */
    private void inflateUploadDesign(Context context, final OrderYeKuoDetailRes.Detail detail, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_yekuo_upload_design, null);
        layout.addView(view);

        programmeNameView = view.findViewById(R.id.tv_design_programme);
        View chooseBtn = view.findViewById(R.id.tv_choose_pdf_file);
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pickPdfFile asks for the storage permission first. The file arrives later
                // through onPickResult with request code 100.
                pickPdfFile();
            }
        });

        View commitBtn = view.findViewById(R.id.tv_opera_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For step 3, commitOperation only checks that a file name was accepted. The file
                // itself is resolved in submitWithPics, after the user confirms.
                commitOperation(opType, detail.orderId);
            }
        });
    }

    /**
     * 设计方案审核
     * */
    private void inflateExamineDesign(final Context context, final String orderId, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_ye_kuo_examine_design_programme, null);
        layout.addView(view);

        // Same choice and commit flow as inflateExamineSurvey, but with its own note box. Both
        // review panels write the shared noteInput and checkState fields.
        noteInput = view.findViewById(R.id.et_examine_design_note);
        final RecyclerView resultView = view.findViewById(R.id.rv_survey_result);
        resultView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final SurveyChooseValueAdapter adapter = new SurveyChooseValueAdapter();
        resultView.setAdapter(adapter);

        adapter.setNewData(buildPassChoices());
        if (ListUtils.size(adapter.getData()) > 0){
            resultView.setTag(adapter.getItem(0));
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                Object lastChoose = resultView.getTag();
                AppCfgRes.ChooseValue chooseValue = adapter.getItem(position);
                if (chooseValue == lastChoose){
                    return;
                }
                if (lastChoose != null){
                    ((AppCfgRes.ChooseValue)lastChoose).choose = false;
                }
                chooseValue.choose = true;
                if (chooseValue instanceof AppCfgRes.BaoDianPayType){
                    checkState = ((AppCfgRes.BaoDianPayType)chooseValue).value;
                }
                adapter.notifyDataSetChanged();
                resultView.setTag(chooseValue);
            }
        });

        View commitBtn = view.findViewById(R.id.tv_examine_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
                String note = noteInput.getText().toString();
                if (!TextUtils.isEmpty(note)){
                    req.addParam("check_reason", note);
                }
                // Only the target URL differs from the survey review; order_id, check_state and
                // the optional check_reason are sent the same way.
                req.targetUrl = ApiUrls.YEKUO_CONFIRM_SJFA_URL;
                req.addParam("order_id", orderId);
                req.addParam("check_state", checkState);
                showLoading(2);
                HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response) throws Exception {
                        hideLoading();
                        if (response == null){
                            return;
                        }

                        ToastUtil.showToast(response.msg);
                        if (callback != null){
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onError(int errorCode, Object errorMsg) {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 上传合同
     * */
    private void inflateUploadContract(Context context, final String orderId, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_ye_kuo_upload_ht, null);
        layout.addView(view);

        // Here inputField is the contract amount. checkContractParams refuses it when empty and
        // sends the text unchanged as pay_money.
        inputField = view.findViewById(R.id.et_ht_amount);
        RecyclerView recyclerView = view.findViewById(R.id.rv_ht_pic);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        picAdapter = new TitleAndPicAdapter(buildPicSections());
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        recyclerView.setAdapter(picAdapter);

        View commitBtn = view.findViewById(R.id.tv_opera_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitOperation(opType, orderId);
            }
        });
    }

    /**
     * 上传收款凭证
     * */
    private void inflatePaymentReceipt(Context context, final OrderYeKuoDetailRes.Detail detail, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_ye_kuo_payment_receipt, null);
        layout.addView(view);

        TextView payAmountView = view.findViewById(R.id.tv_payment_total_amount);
        final TextView surplusView = view.findViewById(R.id.tv_surplus_amount);
        payAmountView.setText(NumberUtils.formatMoney(detail.pay_money));
        // getPayTotal, the amount already paid, is read once here. The watcher and the commit
        // check below reuse this captured value.
        final double payAmount = detail.getPayTotal();
        // The first rest shown is pay_money minus the amount already paid, turned back into a
        // string for formatMoney. For example, 800 with 800 paid shows 0.
        surplusView.setText(NumberUtils.formatMoney(NumberUtils.parseDouble(detail.pay_money) - payAmount + ""));
        // inputField now refers to the payment amount, which the watcher and commit both read.
        inputField = view.findViewById(R.id.et_payment_amount);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While typing, the remaining amount is recomputed as pay_money minus the paid
                // total and the typed amount. For example, 1000 with 400 paid and 300 typed shows
                // 300.
                double inputPay = NumberUtils.parseDouble(s.toString());
                double total = NumberUtils.parseDouble(detail.pay_money);
                surplusView.setText(NumberUtils.formatMoney("" + (total - payAmount - inputPay)));
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.rv_receipt_pic);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        picAdapter = new TitleAndPicAdapter(buildPicSections());
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        recyclerView.setAdapter(picAdapter);

        View commitBtn = view.findViewById(R.id.tv_opera_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = inputField.getText().toString();
                if (TextUtils.isEmpty(amount)){
                    ToastUtil.showToastRes(R.string.my_order_yekuo_pay_amount_tip);
                    return;
                }

                // Paying exactly the remaining amount is allowed; only an amount above pay_money
                // less the paid total is refused, compared in whole cents so that the summed
                // payments' rounding does not refuse the exact rest. With a total of 1000 and 400
                // paid, 600 passes and 600.01 is rejected. checkMoneyParams does not check the
                // amount again.
                double surplus = NumberUtils.parseDouble(amount) + payAmount - NumberUtils.parseDouble(detail.pay_money);
                if (Math.round(surplus * 100) > 0){
                    ToastUtil.showToastRes(R.string.my_order_yekuo_pay_amount_no_riget_tip);
                    return;
                }

                // Only after the amount passes does commitOperation run. It then checks the
                // receipt picture and asks for confirmation.
                commitOperation(opType, detail.orderId);
            }
        });
    }

    /**
     * 选择负责人
     * */
    private void inflateChooseLeader(final Context context, final OrderYeKuoDetailRes.Detail detail, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_yekuo_choose_leader, null);
        layout.addView(view);

        // Same flow as inflateChooseDesign, with the same view id and dialog tag. Here the choices
        // come from worker_fzrs and the post goes to YEKUO_SET_FZR_URL.
        final TextView userView = view.findViewById(R.id.tv_design_user);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ListUtils.size(detail.worker_fzrs) > 0) {
                    ChooseArrayValueDialog.newInstance("选择负责人", detail.worker_fzrs, new ChooseArrayValueDialog.ValueSelectListener<OrderYeKuoDetailRes.WorkerDesignInfo>(){
                        @Override
                        public void onValueSelected(int position, OrderYeKuoDetailRes.WorkerDesignInfo item) {
                            userView.setText(item.truename);
                            userView.setTag(item);
                        }
                    }).show(((FragmentActivity)context).getSupportFragmentManager(), "design_dialog");
                }
            }
        });

        View commitBtn = view.findViewById(R.id.tv_opera_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
                Object target = userView.getTag();
                if (!(target instanceof OrderYeKuoDetailRes.WorkerDesignInfo)){
                    ToastUtil.showToast("请选择负责人");
                    return;
                }
                req.targetUrl = ApiUrls.YEKUO_SET_FZR_URL;
                req.addParam("order_id", detail.orderId);
                req.addParam("worker_id", ((OrderYeKuoDetailRes.WorkerDesignInfo)target).operator_id);
                showLoading(2);
                HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response) throws Exception {
                        hideLoading();
                        if (response == null){
                            return;
                        }

                        ToastUtil.showToast(response.msg);
                        if (callback != null){
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onError(int errorCode, Object errorMsg) {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 设定送电方案计划时间
     * */
    private void inflateChoosePowerPlan(final Context context, final OrderYeKuoDetailRes.Detail detail, LinearLayout layout) {
        View view = View.inflate(context, R.layout.view_ele_yekuo_choose_power_plan, null);
        layout.addView(view);

        final TextView timeView = view.findViewById(R.id.tv_plan_time);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planCalendar == null){
                    planCalendar = Calendar.getInstance();
                }
                // The picker is seeded with planCalendar in one date pattern. The chosen date is
                // shown, and later sent, in the yyyy-MM-dd HH:mm:ss pattern.
                DatePickerDialog.newInstance(DateUtils.formatMillis(planCalendar.getTimeInMillis(), "yyyy年MM月dd日  HH:mm"), new DatePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(Calendar c) {
                        planCalendar = c;
                        String dateStr = DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss");
                        timeView.setText(dateStr);
                    }
                }).show(((FragmentActivity)context).getSupportFragmentManager(), "choose_date");
            }
        });

        View commitBtn = view.findViewById(R.id.tv_opera_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
                // The text view, not planCalendar, is what gets sent. It stays empty, and commit
                // is refused, until a date has been picked.
                String content = timeView.getText().toString();
                if (TextUtils.isEmpty(content)){
                    ToastUtil.showToast("请选择计划送电时间");
                    return;
                }
                req.targetUrl = ApiUrls.YEKUO_POST_SDFA_URL;
                req.addParam("order_id", detail.orderId);
                req.addParam("songdian_time", content);
                showLoading(2);
                HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response) throws Exception {
                        hideLoading();
                        if (response == null){
                            return;
                        }

                        ToastUtil.showToast(response.msg);
                        if (callback != null){
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onError(int errorCode, Object errorMsg) {
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * 制作选择值列表
     * */
    private ArrayList<AppCfgRes.ChooseValue> buildPassChoices() {
        // Every panel that calls this starts with checkState at "1", matching the first item,
        // which is marked as chosen.
        checkState = "1";
        ArrayList<AppCfgRes.ChooseValue> passChoices = new ArrayList<>();
        // The values "1" and "2" are what check_state carries for the two results.
        AppCfgRes.BaoDianPayType choice = new AppCfgRes.BaoDianPayType();
        choice.txt = "通过";
        choice.value = "1";
        choice.choose = true;
        passChoices.add(choice);

        choice = new AppCfgRes.BaoDianPayType();
        choice.txt = "未通过";
        choice.value = "2";
        passChoices.add(choice);
        return passChoices;
    }

    /**
     * 构造图片上传分区
     * */
    private ArrayList<TitleAndPicRvBean> buildPicSections() {
        // Every section starts with one empty string, which onPicClick treats as the add slot that
        // opens the picker. submitWithPics matches these titles as literal strings to choose
        // request keys, so a title renamed here must be renamed there too.
        ArrayList<TitleAndPicRvBean> beans = new ArrayList<>();
        int count = 0;
        // Step -1 gives three sections, and only the second is limited to one picture.
        if (opType == -1) {
            count = 3;
            for (int i = 0; i < count; i++) {
                TitleAndPicRvBean bean = new TitleAndPicRvBean();
                if (i == 0) {
                    bean.title = "现场查勘单";
                } else if (i == 1) {
                    bean.title = "现场照片";
                    // isSingle limits the picker to one file and makes a new pick replace the
                    // section's list instead of being added to it.
                    bean.isSingle = true;
                } else if (i == 2) {
                    bean.title = "设计草图";
                }
                ArrayList<String> pics = new ArrayList<>();
                pics.add("");
                bean.pics = pics;
                beans.add(bean);
            }
        } else if (opType == 1){
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "供电方案";
            bean.isSingle = true;
            ArrayList<String> pics = new ArrayList<>();
            pics.add("");
            bean.pics = pics;
            beans.add(bean);
        } else if (opType == 5){
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "合同照片";
            ArrayList<String> pics = new ArrayList<>();
            pics.add("");
            bean.pics = pics;
            beans.add(bean);
        } else if (opType == 6){
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "收款凭证";
            bean.isSingle = true;
            ArrayList<String> pics = new ArrayList<>();
            pics.add("");
            bean.pics = pics;
            beans.add(bean);
        } else if (opType == 8
                || opType == 10
                || opType == 14){
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "现场照片";
            ArrayList<String> pics = new ArrayList<>();
            pics.add("");
            bean.pics = pics;
            beans.add(bean);
        } else if (opType == 9){
            count = 2;
            for (int i = 0; i < count; i++) {
                TitleAndPicRvBean bean = new TitleAndPicRvBean();
                if (i == 0) {
                    bean.title = "铭牌照片";
                } else if (i == 1) {
                    bean.title = "主设备照片";
                }
                ArrayList<String> pics = new ArrayList<>();
                pics.add("");
                bean.pics = pics;
                beans.add(bean);
            }
        } else if (opType == 11
                || opType == 12){
            TitleAndPicRvBean bean = new TitleAndPicRvBean();
            bean.title = "验收照片";
            ArrayList<String> pics = new ArrayList<>();
            pics.add("");
            bean.pics = pics;
            beans.add(bean);
        }
        // Returns an empty list for opTypes 0, 2, 3, 4, 7 and 13; with no sections,
        // checkPicsFilled passes and nothing is collected for upload.
        return beans;
    }

    /**************选择照片************/

    @Override
    public void onPicClick(BaseQuickAdapter adapter, View view, int position, int pos) {
        // position is the section's index in picAdapter; pos is the index inside that section's
        // thumbnail adapter.
        int viewId = view.getId();
        TitleAndPicRvBean bean = picAdapter.getItem(position);
        if (viewId == R.id.iv_pic_thumb) {
            // 添加照片
            if (adapter instanceof ShowThumbPicAdapter){
                // Only an empty entry, the add slot, opens the picker. Tapping a real thumbnail
                // does nothing here.
                String str = (String) adapter.getItem(pos);
                if (TextUtils.isEmpty(str)) {
                    // Remembering the section lets onPickResult put the result in the same one.
                    pickPosition = position;
                    Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                    // Single sections ask PhotoVideoSelectActivity for 1 file and the others for
                    // up to 99, through the num extra. The result comes back under request code
                    // 191, which the host must forward to onPickResult.
                    if (bean.isSingle) {
                        // 只能选择一张照片
                        intent.putExtra("num", 1);
                    } else {
                        // 多选
                        intent.putExtra("num", 99);
                    }
                    ((Activity)context).startActivityForResult(intent, 191);
                }
            }
        } else if (viewId == R.id.iv_delete) {
            // The entry is removed by index from the section's own list.
            bean.pics.remove(pos);
            // When a single section's thumbnail adapter has no entries left, a fresh list holding
            // only the add slot is put back so the user can pick again.
            if (bean.isSingle && ListUtils.size(adapter.getData()) == 0){
                ArrayList<String> pics = new ArrayList<>();
                pics.add("");
                bean.pics = pics;
            }
            picAdapter.notifyDataSetChanged();
            // Any change to the pictures clears pendingPics, so the next upload does not get
            // results left from an earlier one.
            pendingPics.clear();
        }
    }

    /**
     * 选择pdf文件
     * */
    private void pickPdfFile() {
        // The picker opens only after READ_EXTERNAL_STORAGE is granted. On denial a toast is shown
        // and nothing else happens.
        PermissionRequester.getInstance().attach(context).requestPermissions(new PermissionRequester.PermissionResultCallback() {
            @Override
            public void onGranted() {
                // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for a file that can be opened as
                // a stream, limited to application/pdf. The result returns under request code 100.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf"});
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                ((Activity)context).startActivityForResult(intent, 100);
            }

            @Override
            public void onDenied() {
                Toast.makeText(context, "访问SD卡权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 处理选择照片及文件的结果
     * */
    protected void onPickResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The host activity has to call this from its own result handling. A cancelled or failed
        // pick returns here before any state changes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 191) {
            //照片，视频
            if (data != null) {
                ArrayList<PhotoData> list = (ArrayList<PhotoData>) data.getSerializableExtra("map");
                TitleAndPicRvBean bean = picAdapter.getItem(pickPosition);
                ArrayList<String> localPics = bean.pics;
                ArrayList<String> newPics = new ArrayList<>();
                for (PhotoData photo : list) {
                    String path = photo.path;
                    // Empty paths and paths the section already holds are skipped, so the same
                    // photo picked twice is added once.
                    if (!TextUtils.isEmpty(path) && !localPics.contains(path)) {
                        newPics.add(path);
                    }
                }
                // Example: a multi section holding [a, ""] that gets picks [b, a] skips a and
                // inserts b first, giving [b, a, ""] with the add slot still last. A single
                // section's list is replaced, which drops the add slot; if every pick is skipped
                // it ends up empty.
                if (bean.isSingle) {
                    bean.pics = newPics;
                } else {
                    bean.pics.addAll(0, newPics);
                }

                // As with a delete, the sections changed, so earlier upload results are dropped.
                pendingPics.clear();
                picAdapter.notifyDataSetChanged();
            }
        }else if (requestCode == 100) {
            // Request code 100 is the PDF picker started by pickPdfFile.
            handlePdfResult(data);
        }
    }

    private void handlePdfResult(Intent data) {
        if (data != null && data.getData() != null){
            // DocumentFile reads the display name of the content Uri. A null file or an empty name
            // leaves pdfName and pickedIntent as they were.
            DocumentFile df = DocumentFile.fromSingleUri(context, data.getData());
            if (df == null || TextUtils.isEmpty(df.getName())){
                return;
            }

            pdfName = df.getName();
            String type = "";
            // Name and extension are split at the last dot, so "plan.v2.pdf" gives pdfName
            // "plan.v2" and type "pdf". A name without a dot leaves type empty and is refused
            // below.
            if (!TextUtils.isEmpty(pdfName) && pdfName.trim().indexOf(".") != -1) {
                type = pdfName.trim().substring(pdfName.trim().lastIndexOf(".") + 1);
                pdfName = pdfName.trim().substring(0, pdfName.trim().lastIndexOf("."));
            }

            // The extension must equal "pdf" exactly, so "plan.PDF" is refused even though the
            // picker was asked for PDF files.
            if (!TextUtils.equals(type, "pdf")){
                ToastUtil.showToast("请选择符合类型的文件");
                pdfName = null;
                return;
            }

            // pickedIntent is stored only for an accepted file, so it always goes with pdfName.
            // submitWithPics reads its Uri when opType is 3.
            pickedIntent = data;
            if (!TextUtils.isEmpty(pdfName)){
                programmeNameView.setText(pdfName);
            }
        }
    }

    /**
     * The opType parameter selects the check, URL and prompt here, but submitWithPics and its key
     * mapping read the opType field, so callers pass the value given to bindOperation. The check
     * helpers add their own params to req; a failed check shows its message and returns before any
     * dialog appears.
     */
    public void commitOperation(int opType, String orderId){
        final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
        String tip = "";
        if (opType == -1) {
            //查勘
            if (!checkSurveyParams(req)) {
                return;
            }
            req.targetUrl = ApiUrls.YEKUO_POST_KANCA_URL;
            tip = context.getString(R.string.is_check_survey);
        } else if (opType == 1) {
            //供电方案
            if (!checkPicsFilled()){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_UPLOAD_GDFA_URL;
        } else if (opType == 3) {
            //提交设计方案
            if (TextUtils.isEmpty(pdfName)){
                ToastUtil.showToastRes(R.string.yekuo_is_null_pdf);
                return;
            }
            tip = context.getString(R.string.is_commit_yekuo_design_programme);
            req.targetUrl = ApiUrls.YEKUO_POST_SJT_URL;
        } else if (opType == 5) {
            //上传合同
            if (!checkContractParams(req)){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_CONFIRM_HTQD_URL;
        } else if (opType == 6) {
            //提交收款凭证
            if (!checkMoneyParams(req)){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_UPLOAD_PAYMENT_URL;
        } else if (opType == 8) {
            //组织施工
            if (!checkPicsFilled()){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_CONFIRM_ZZSS_URL;
        } else if (opType == 9) {
            //物资准备
            if (!checkPicsFilled()){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_POST_CLZB_URL;
        } else if (opType == 10) {
            //项目开工
            if (!checkPicsFilled()){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_ORDER_BEGIN_URL;
        } else if (opType == 11){
            //中间验收
            if (!checkPicsFilled()){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_CONFIRM_ZJYS_URL;
        } else if (opType == 12){
            //竣工验收
            if (!checkPicsFilled()){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_CONFIRM_JGYS_URL;
        } else if (opType == 14){
            //项目送电
            if (!checkPicsFilled()){
                return;
            }
            tip = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.YEKUO_ORDER_SUCCESS_URL;
        }

        // order_id is added only after the step's checks have passed.
        req.addParam("order_id", orderId);

        TowButtonDialog dialog = TowButtonDialog.newInstance("", tip);
        dialog.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                // Only button 2 of the dialog starts the upload; any other button leaves req
                // unsent.
                if (which == 2) {
                    submitWithPics(req);
                }
            }
        });
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * 上传照片
     * */
    private void submitWithPics(final OrderCommitOrderStateReq req) {
        ArrayList<String> pics = new ArrayList<>();
        // Step 3 uploads the single PDF. The Uri's file path is used when StorageUtil can resolve
        // one; otherwise the content is first copied into the app's external files folder. A
        // failed copy returns without any message, before the loading indicator has been shown.
        if (opType == 3){
            if (StorageUtil.getFileFromUri(context, pickedIntent.getData()) == null){
                String newPath = saveUriToCache(context, pickedIntent.getData());
                if (TextUtils.isEmpty(newPath)){
                    return;
                }
                pics.add(newPath);
            } else {
                pics.add(StorageUtil.getFileFromUri(context, pickedIntent.getData()).getAbsolutePath());
            }
        } else {
            for (TitleAndPicRvBean bean : picAdapter.getData()){
                // Paths are collected section by section in adapter order. Each section's count
                // here must equal its picsCount, because the key mapping below takes that many
                // URLs per section.
                pics.addAll(bean.getPics());
            }
        }
        // pendingPics is passed along with the paths. onStart shows the loading indicator and
        // onFinish hides it.
        PicUploader.uploadPics(context, pics, pendingPics, new PicUploader.UploadBatchCallback() {
            @Override
            public void onUploaded(int code, ArrayList<String> urls) {
                // 上传完成了
                if (code == 0){
                    pendingPics = urls;
                    onFinish();
                } else {
                    if (opType == 3){
                        // Step 3 sends the first uploaded URL as sheji_pic.
                        req.addParam("sheji_pic", urls.remove(0));
                    } else {
                        // Uploaded URLs are taken from the front in the same section order used to
                        // fill pics above, so both loops must walk picAdapter.getData() in the same
                        // order. For example, sections holding 2 and 1 pictures with urls [u1, u2,
                        // u3] send "u1,u2" under the first key and "u3" under the second.
                        for (TitleAndPicRvBean section : picAdapter.getData()){
                            String key = "";
                            // Keys come from the section title, so the titles must match
                            // buildPicSections exactly. A title with no branch is sent under an
                            // empty key.
                            if (TextUtils.equals(section.title, "现场查勘单")){
                                key = "report_kcd";
                            } else if (TextUtils.equals(section.title, "现场照片")){
                                // The same title is sent as pics in steps 8, 10 and 14, and as
                                // report_gdfa in step -1, the only other step that builds it.
                                if (opType == 8
                                        || opType == 10
                                        || opType == 14){
                                    key = "pics";
                                } else {
                                    key = "report_gdfa";
                                }
                            } else if (TextUtils.equals(section.title, "设计草图")){
                                key = "report_sjct";
                            } else if (TextUtils.equals(section.title, "供电方案")){
                                key = "report_gdfa";
                            } else if (TextUtils.equals(section.title, "合同照片")){
                                key = "pics";
                            } else if (TextUtils.equals(section.title, "收款凭证")){
                                key = "pic";
                            } else if (TextUtils.equals(section.title, "铭牌照片")){
                                key = "pics";
                            } else if (TextUtils.equals(section.title, "主设备照片")){
                                key = "pics2";
                            } else if (TextUtils.equals(section.title, "验收照片")){
                                key = "pics";
                            }

                            // 按分区顺序依次取出已上传的地址，逗号拼接
                            int surplus = section.picsCount;
                            String param = "";
                            while (surplus > 0) {
                                param += urls.remove(0);
                                surplus--;
                                if (surplus != 0) {
                                    param += ",";
                                }
                            }
                            req.addParam(key, param);
                        }
                    }

                    // The request is posted only after every section has taken its URLs.
                    submitRequest(req);
                }
            }

            @Override
            public void onStart() {
                showLoading(2);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 校验查勘参数
     * */
    private boolean checkSurveyParams(OrderCommitOrderStateReq req) {
        // The name is checked first and the pictures second. report_worker is added only when both
        // pass, so a failed check leaves req untouched.
        String user = inputField.getText().toString();
        if (TextUtils.isEmpty(user)){
            ToastUtil.showToastRes(R.string.my_order_yekuo_survey_user_tip);
            return false;
        }
        if (!checkPicsFilled()){
            return false;
        }
        req.addParam("report_worker", user);
        return true;
    }

    /**
     * 校验合同参数
     * */
    private boolean checkContractParams(OrderCommitOrderStateReq req) {
        // Same order as checkSurveyParams: amount first, then pictures, and pay_money is added
        // only when both pass.
        String amount = inputField.getText().toString();
        if (TextUtils.isEmpty(amount)){
            ToastUtil.showToastRes(R.string.my_order_yekuo_ht_amount_tip);
            return false;
        }
        if (!checkPicsFilled()){
            return false;
        }
        req.addParam("pay_money", amount);
        return true;
    }

    /**
     * 校验收款信息
     * */
    private boolean checkMoneyParams(OrderCommitOrderStateReq req) {
        if (!checkPicsFilled()){
            return false;
        }
        // The amount is sent as the raw typed text, not as the parsed number.
        req.addParam("money", inputField.getText().toString());
        return true;
    }

    /**
     * 检测图片是否填写完整
     * */
    private boolean checkPicsFilled() {
        // Sections are checked in order, and the first one whose getPics is empty is named in the
        // toast. An empty section list passes.
        for (TitleAndPicRvBean bean : picAdapter.getData()){
            if (ListUtils.size(bean.getPics()) == 0){
                ToastUtil.showToast(context.getString(R.string.my_order_intall_goods_pic_tip, bean.title));
                return false;
            }
        }

        return true;
    }

    /**
     * 提交请求
     * */
    private void submitRequest(OrderCommitOrderStateReq req) {
        // A null req is ignored. As the last step of the commitOperation path, it reports like the
        // direct posts: it shows the server's msg and notifies callback.
        if (req == null){
            return;
        }
        showLoading(2);
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) throws Exception {
                hideLoading();
                if (response == null){
                    return;
                }

                ToastUtil.showToast(response.msg);
                if (callback != null){
                    callback.onDone();
                }
            }

            @Override
            public void onError(int errorCode, Object errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * 显示加载框
     * */
    private void showLoading(int type) {
        // Does nothing when context is not an AppBaseAct, including after release has nulled it,
        // since instanceof is false for null.
        if (context instanceof AppBaseAct) {
            ((AppBaseAct)context).showState(type);
        }
    }

    /**
     * 隐藏加载框
     * */
    private void hideLoading() {
        // Same guard as showLoading, so network callbacks that arrive after release do not touch
        // the activity.
        if (context instanceof AppBaseAct){
            ((AppBaseAct)context).hideLoading();
        }
    }

    /**
     * Afterwards hideLoading and the callback checks do nothing. Methods that use context
     * directly, such as commitOperation, need bindOperation to set a context again first.
     */
    public void release(){
        context = null;
        callback = null;
    }

    /**
     * 将URI内容复制成本地文件
     * @param context 上下文
     * @param uri    需要转化的uri
     *
     * @return 返回文件路径，无法取得文件名时返回null
     */
    private String saveUriToCache(Context context, Uri uri){
        // The copy is written to getExternalFilesDir(null) under the Uri's last path segment.
        // FileOutputStream replaces any existing file, so a later Uri with the same last segment
        // overwrites the earlier copy.
        File contentFolder = context.getExternalFilesDir(null);
        String fileName = fileNameFromUri(uri);
        if (!TextUtils.isEmpty(fileName)){
            File tmpFile = new File(contentFolder + File.separator + fileName);
            // A copy that fails partway gives null, so nothing partial is uploaded.
            if (!copyUriToFile(context, uri, tmpFile)){
                return null;
            }
            return tmpFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * 获取uri路径中的文件名
     * */
    private String fileNameFromUri(Uri uri) {
        if (uri == null){
            return null;
        }
        String fileName = null;
        // The name is whatever follows the last '/' of the Uri path. For example,
        // "/files/plan.pdf" gives "plan.pdf"; a path without '/' gives null and one ending in '/'
        // gives "", and saveUriToCache turns either into a null result.
        String temp = uri.getPath();
        int start = temp.lastIndexOf('/');
        if (start != -1){
            fileName = temp.substring(start + 1);
        }
        return fileName;
    }

    /**
     * 将uri内容写入file
     * */
    private boolean copyUriToFile(Context context, Uri uri, File outFile){
        try {
            // A null stream from the resolver, or any exception while opening or copying, gives
            // false. The stack trace is printed and the caller gets no detail.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null){
                return false;
            }
            OutputStream outputStream = new FileOutputStream(outFile);
            pipeStream(inputStream, outputStream);
            // pipeStream has already closed both streams through its buffered wrappers. These
            // calls run only when it returns normally.
            inputStream.close();
            outputStream.close();
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制流，返回复制的字节数
     * */
    private int pipeStream(InputStream in, OutputStream out) throws Exception, IOException {
        // Copies in 2048-byte chunks until read returns -1, then flushes. The finally block closes
        // both buffered streams, and with them the streams passed in, ignoring close errors. The
        // byte count is an int.
        final int EOF = -1;
        final int DEFAULT_BUFFER_SIZE = 1024 * 2;

        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        BufferedInputStream bufferedInputStream = new BufferedInputStream(in, DEFAULT_BUFFER_SIZE);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out, DEFAULT_BUFFER_SIZE);
        int size = 0;
        int n = 0;

        try {
            while (EOF != (n = bufferedInputStream.read(buffer, 0, buffer.length))){
                bufferedOutputStream.write(buffer, 0, n);
                size += n;
            }

            bufferedOutputStream.flush();
        } finally {
            try {
                bufferedOutputStream.close();
            } catch (IOException ignored) {

            }
            try {
                bufferedInputStream.close();
            } catch (IOException ignored) {

            }
        }

        return size;
    }
}
