/*
 * Collects the inputs for committing an order (customer account, capacity, a year option priced
 * from app config, a pay type and a payment-proof picture) and posts them after a confirm dialog.
 * bindView must run first because it stores the context and views that every other method uses; it
 * then pre-fills the form from the order detail and wires the listeners. selectedGood and the
 * capacity text together drive updateAmount, which re-runs whenever either one changes. The
 * hosting screen must forward photo results to onPhotoResult. submit validates the form, fills a
 * request and posts it, and a successful commit notifies the callback; release drops the context
 * and the callback.
 */
package com.lc.electrician.myorder.daiyunwei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.ShowThumbPicAdapter;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.GoodBean;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.OrderDaiYunWeiDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.ChooseArrayValueDialog;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.AppConfigManager;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;

/**
 * Implements PicClickListener so that the picture adapter reports thumbnail and delete taps back
 * to this form.
 */
public class DaiYunWeiOrderForm implements TitleAndPicAdapter.PicClickListener {

    private Context context;
    private EditText accountEdit, capacityEdit;
    private TextView yearsView;
    private View amountView;
    private TextView needAmountView;
    private EditText amountEdit;

    private TextView payTypeView;
    private RecyclerView picRecyclerView;
    private TitleAndPicAdapter picAdapter;

    /**
     * Code of the chosen pay type ("downPay" or "miniAppPay2" from buildPayTypes). It stays null
     * until the user picks one, and validateAndFill refuses to submit while it is empty.
     */
    private String payTypeValue;
    private ArrayList<String> picPaths = new ArrayList<>();
    /**
     * Adapter row that started the photo pick; onPicClick sets it and onPhotoResult writes the
     * picked paths into that row.
     */
    private int picPosition;
    /**
     * Chosen year option: goods_id holds the year index sent as "years", and shop_price is the
     * per-unit price used by updateAmount. Null means no year has been chosen yet.
     */
    private GoodBean selectedGood;
    /**
     * Notified only after a commit succeeds with a non-null result.
     */
    private SingleCallback callback;

    public void setCallback(SingleCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before any other method. The stored context is later cast to FragmentActivity
     * to show dialogs and to Activity to start the photo picker.
     */
    public void bindView(Context context, OrderDaiYunWeiDetailRes.Detail orderDetail, View detailView) {
        this.context = context;
        accountEdit = detailView.findViewById(R.id.et_dai_yun_wei_khh);
        capacityEdit = detailView.findViewById(R.id.et_capacity);

        yearsView = detailView.findViewById(R.id.tv_years);
        amountView = detailView.findViewById(R.id.rl_choose_amount);
        needAmountView = detailView.findViewById(R.id.tv_need_amount);
        amountEdit = detailView.findViewById(R.id.et_amount);
        payTypeView = detailView.findViewById(R.id.tv_pay_type);

        if (!TextUtils.isEmpty(orderDetail.khh)) {
            accountEdit.setText(orderDetail.khh);
        }
        if (!TextUtils.isEmpty(orderDetail.years)) {
            // The stored years string is used as an index into the configured year list.
            // selectYear resolves it asynchronously, so the year label and the amount appear only
            // after the config arrives.
            final int yearsIndex = NumberUtils.parseInt(orderDetail.years);
            selectYear(yearsIndex);
        }
        // The TextWatcher is attached only further down, so this setText triggers no
        // recalculation; updateAmount is called directly instead.
        capacityEdit.setText(orderDetail.capacity);
        updateAmount();

        yearsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearDialog();
            }
        });
        capacityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any capacity edit, including clearing the field, recalculates the amount or
                // hides it.
                updateAmount();
            }
        });
        payTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseArrayValueDialog dialog = ChooseArrayValueDialog.newInstance("请选择支付方式", buildPayTypes(), new ChooseArrayValueDialog.ValueSelectListener<AppCfgRes.BaoDianPayType>() {
                    @Override
                    public void onValueSelected(int position, AppCfgRes.BaoDianPayType value) {
                        // The value is what validateAndFill sends as pay_type; txt is only
                        // displayed.
                        payTypeValue = value.value;
                        payTypeView.setText(value.txt);
                    }
                });
                dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "pay_dialog");
            }
        });
        picRecyclerView = detailView.findViewById(R.id.rv_examination_pic);
        picRecyclerView.setVisibility(View.GONE);
        // With the item animator removed, the notifyDataSetChanged in onPhotoResult redraws rows
        // without a change animation.
        picRecyclerView.setItemAnimator(null);
        picRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        picAdapter = new TitleAndPicAdapter(buildPicList());
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        picRecyclerView.setAdapter(picAdapter);
    }

    /**
     * Rebuilds the same GoodBean shape that the year dialog would supply, taken from the config at
     * one index: the name from years, goods_id as the index text and the price from year_prices.
     * For example, index 2 gives goods_id "2" and the third price. Both lists must be longer than
     * the index for the get calls to succeed.
     */
    private void selectYear(final int yearsIndex) {
        AppConfigManager.getInstance().getDaiYunWei(new AppConfigManager.DaiYunWeiCallback() {
            @Override
            public void onStart() {
                showLoading(2);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onDaiYunWei(AppCfgRes.DaiYunWeiCfg dayYunWei) {
                // A missing or empty config leaves no year selected, so the amount stays hidden
                // and submit asks for a year.
                if (dayYunWei == null || dayYunWei.years.isEmpty()) {
                    return;
                }
                final String text = dayYunWei.years.get(yearsIndex);
                yearsView.setText(text);
                selectedGood = new GoodBean();
                selectedGood.goods_name = text;
                selectedGood.goods_id = "" + yearsIndex;
                selectedGood.shop_price = dayYunWei.year_prices.get(yearsIndex);
                updateAmount();
            }
        });
    }

    /**
     * Fetches the config through the same callback shape as selectYear, then offers getYears() as
     * choices. A pick replaces selectedGood entirely and refreshes the amount.
     */
    private void showYearDialog() {
        AppConfigManager.getInstance().getDaiYunWei(new AppConfigManager.DaiYunWeiCallback() {
            @Override
            public void onStart() {
                showLoading(2);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onDaiYunWei(AppCfgRes.DaiYunWeiCfg dayYunWei) {
                if (dayYunWei == null || dayYunWei.years.isEmpty()) {
                    return;
                }
                ChooseArrayValueDialog dialog = ChooseArrayValueDialog.newInstance("请选择年限", dayYunWei.getYears(), new ChooseArrayValueDialog.ValueSelectListener<GoodBean>() {
                    @Override
                    public void onValueSelected(int position, GoodBean value) {
                        selectedGood = value;
                        yearsView.setText(value.goods_name);
                        updateAmount();
                    }
                });
                dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "years_dialog");
            }
        });
    }

    /**
     * Two fixed pay options, built fresh on every tap; value is the code that gets posted and txt
     * is the label.
     */
    private ArrayList<AppCfgRes.BaoDianPayType> buildPayTypes() {
        ArrayList<AppCfgRes.BaoDianPayType> list = new ArrayList<>();

        AppCfgRes.BaoDianPayType downPay = new AppCfgRes.BaoDianPayType();
        downPay.txt = "线下转账";
        downPay.value = "downPay";
        list.add(downPay);

        AppCfgRes.BaoDianPayType appPay = new AppCfgRes.BaoDianPayType();
        appPay.txt = "小程序支付";
        appPay.value = "miniAppPay2";
        list.add(appPay);
        return list;
    }

    /**
     * One titled row whose single empty path stands for an empty upload slot. onPicClick opens the
     * picker only for an empty item, and a delete tap rebuilds this list to reset the row.
     */
    private ArrayList<TitleAndPicRvBean> buildPicList() {
        ArrayList<TitleAndPicRvBean> list = new ArrayList<>();
        TitleAndPicRvBean picRvBean = new TitleAndPicRvBean();
        picRvBean.title = "上传支付凭证";
        ArrayList<String> pics = new ArrayList<>();
        pics.add("");
        picRvBean.pics = pics;
        list.add(picRvBean);
        return list;
    }

    /**
     * Shows capacity times the year price, and hides the amount when either is missing. Example:
     * capacity "10" with shop_price "120" gives 1200.0, formatted by NumberUtils.formatMoney into
     * the s_cash_format string.
     */
    private void updateAmount() {
        final String capacity = capacityEdit.getText().toString();
        if (selectedGood == null || TextUtils.isEmpty(capacity)) {
            amountView.setVisibility(View.GONE);
        } else {
            amountView.setVisibility(View.VISIBLE);
            final double value = NumberUtils.parseDouble(capacity) * NumberUtils.parseDouble(selectedGood.shop_price);
            needAmountView.setText(context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(value + "")));
        }
    }

    /**
     * The hosting activity must forward its results here. Only request code 191, the code that
     * onPicClick starts the picker with, is handled.
     */
    protected void onPhotoResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 191 && data != null) {
            //处理返回的相册地址
            ArrayList<PhotoData> paths = (ArrayList<PhotoData>) data.getSerializableExtra("map");
            ArrayList<String> pics = picAdapter.getItem(picPosition).pics;
            ArrayList<String> newPaths = new ArrayList<>();
            for (PhotoData photo : paths) {
                String picPath = photo.path;
                // Empty paths and paths already in the row are skipped.
                if (!TextUtils.isEmpty(picPath) && !pics.contains(picPath)) {
                    newPaths.add(picPath);
                }
            }
            // The row's list is replaced by the new paths rather than appended to, so the empty
            // placeholder slot is removed as well.
            picAdapter.getItem(picPosition).pics = newPaths;
            picPaths.clear();
            picAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPicClick(BaseQuickAdapter adapter, View v, int position, int picPosition) {
        final int id = v.getId();
        if (id == R.id.iv_pic_thumb) {
            //拍照
            if (adapter instanceof ShowThumbPicAdapter && TextUtils.isEmpty((String) adapter.getItem(picPosition))) {
                this.picPosition = position;
                Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                intent.putExtra("num", 1);
                ((Activity) context).startActivityForResult(intent, 191);
            }
        } else if (id == R.id.iv_delete) {
            // Delete resets the whole list to a single empty slot, whichever picture was tapped.
            picAdapter.setNewData(buildPicList());
            picPaths.clear();
        }
    }

    /**
     * A validation failure returns before any dialog is shown. Otherwise the filled request is
     * posted only when the confirm dialog reports button id 2.
     */
    public void submit(String orderId) {
        final OrderCommitOrderStateReq stateReq = new OrderCommitOrderStateReq();
        if (!validateAndFill(stateReq)) {
            return;
        }
        stateReq.targetUrl = com.lc.electrician.ApiUrls.YEAR_CONFIRM_KANCA_URL;
        String title = context.getString(R.string.is_check_survey);
        stateReq.addParam("order_id", orderId);
        TowButtonDialog dialog = TowButtonDialog.newInstance("", title);
        dialog.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int buttonId) {
                if (buttonId == 2) {
                    commitOrder(stateReq);
                }
            }
        });
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * Checks capacity, then year, then pay type, and shows a toast for the first one that is
     * missing; params are added only when all three pass. order_amount comes from the typed amount
     * field rather than the computed figure, and both it and khh are omitted when blank.
     */
    private boolean validateAndFill(OrderCommitOrderStateReq stateReq) {
        final String customerAccount = accountEdit.getText().toString();
        String power = this.capacityEdit.getText().toString();
        if (TextUtils.isEmpty(power)) {
            ToastUtil.showToastRes(R.string.my_order_examination_capacity_tip);
            return false;
        }
        if (selectedGood == null) {
            ToastUtil.showToastRes(R.string.my_order_daiyunwei_years_tip);
            return false;
        }
        if (TextUtils.isEmpty(payTypeValue)) {
            ToastUtil.showToastRes(R.string.my_order_daiyunwei_pay_type_tip);
            return false;
        }

        final String amount = amountEdit.getText().toString();
        if (!TextUtils.isEmpty(amount)) {
            stateReq.addParam("order_amount", amount);
        }
        stateReq.addParam("years", selectedGood.goods_id);
        stateReq.addParam("pay_type", payTypeValue);
        if (!TextUtils.isEmpty(customerAccount)) {
            stateReq.addParam("khh", customerAccount);
        }
        stateReq.addParam("power", power);
        return true;
    }

    /**
     * Loading is shown before the post and hidden in both outcomes. On a non-null result its msg
     * is toasted and then the callback runs.
     */
    private void commitOrder(OrderCommitOrderStateReq stateReq) {
        if (stateReq == null) {
            return;
        }
        showLoading(2);
        HttpHelper.getInstance().postAsync(context, stateReq, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) throws Exception {
                hideLoading();
                if (result == null) {
                    return;
                }
                ToastUtil.showToast(result.msg);
                if (callback != null) {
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
     * Loading calls take effect only when the context is an AppBaseAct; in any other host they are
     * silently skipped.
     */
    private void showLoading(int loading) {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).showState(loading);
        }
    }

    private void hideLoading() {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).hideLoading();
        }
    }

    /**
     * After this call, any method that touches context would fail, so call it only once the form
     * is no longer used.
     */
    public void release() {
        this.context = null;
        this.callback = null;
    }
}
