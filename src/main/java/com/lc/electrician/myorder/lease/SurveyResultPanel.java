/*
 * Drives the survey-result part of an order screen. initView binds a note field and a horizontal
 * yes/no chooser, and the chosen value is held in kacanStatus. confirmSurvey builds the request
 * with fillRequest, asks for confirmation, and submitRequest posts it to the confirm-survey URL,
 * calling listener.onDone on a non-null reply. initView must run before confirmSurvey because it
 * sets context and surveyNote; release clears context and listener.
 */
package com.lc.electrician.myorder.lease;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.SurveyChooseValueAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.AppCfgRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;

public class SurveyResultPanel {

    /**
     * May be null; it is checked before onDone is called.
     */
    private SingleCallback listener;

    public void setListener(SingleCallback listener) {
        this.listener = listener;
    }

    /**
     * Holds "1" or "2", the value of the chosen item; "2" makes the note mandatory.
     */
    private String kacanStatus = "1";//默认是

    private Context context;
    private EditText surveyNote;

    /**
     * 初始化报电结果
     */
    public void initView(Context context, View container) {
        this.context = context;
        surveyNote = container.findViewById(R.id.et_survey_note);
        final RecyclerView surveyRecyclerView = container.findViewById(R.id.rv_survey_result);
        surveyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final SurveyChooseValueAdapter adapter = new SurveyChooseValueAdapter();
        surveyRecyclerView.setAdapter(adapter);
        ArrayList<AppCfgRes.ChooseValue> choices = buildChoices();
        adapter.setNewData(choices);
        if (ListUtils.size(adapter.getData()) > 0) {
            surveyRecyclerView.setTag(adapter.getItem(0));
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int pos) {
                final Object tag = surveyRecyclerView.getTag();
                AppCfgRes.ChooseValue currentItem = adapter.getItem(pos);
                // Compares by reference, so tapping the already chosen item changes nothing.
                if (currentItem == tag) {
                    return;
                }
                // Clearing the previous item's flag keeps exactly one item chosen.
                if (tag != null) {
                    ((AppCfgRes.ChooseValue) tag).choose = false;
                }
                currentItem.choose = true;
                // Only BaoDianPayType items carry a value; any other ChooseValue would move the
                // highlight without changing kacanStatus.
                if (currentItem instanceof AppCfgRes.BaoDianPayType) {
                    kacanStatus = ((AppCfgRes.BaoDianPayType) currentItem).value;
                }
                adapter.notifyDataSetChanged();
                surveyRecyclerView.setTag(currentItem);
            }
        });
    }

    /**
     * Yes ("1") must come first, because initView tags item 0 as the current choice.
     */
    private ArrayList<AppCfgRes.ChooseValue> buildChoices() {
        // Resets the status so it matches yesItem, which is created chosen.
        kacanStatus = "1";
        ArrayList<AppCfgRes.ChooseValue> items = new ArrayList<>();
        AppCfgRes.BaoDianPayType yesItem = new AppCfgRes.BaoDianPayType();
        yesItem.txt = "是";
        yesItem.value = "1";
        yesItem.choose = true;
        AppCfgRes.BaoDianPayType noItem = new AppCfgRes.BaoDianPayType();
        noItem.txt = "否";
        noItem.value = "2";
        items.add(yesItem);
        items.add(noItem);
        return items;
    }


    /**
     * The request is built and validated before the dialog, and button 2 confirms the post.
     */
    public void confirmSurvey(String orderId) {
        final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
        if (!fillRequest(req)) {
            return;
        }

        req.targetUrl = ApiUrls.METER_CONFIRM_KANCA_URL;
        //确认信息
        String tip = context.getString(R.string.is_check_survey);
        req.addParam("order_id", orderId);
        TowButtonDialog dialog = TowButtonDialog.newInstance("", tip);
        dialog.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int button) {
                if (button == 2) {
                    submitRequest(req);
                }
            }
        });
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * Status "2" with an empty note shows a toast and fails. Status "2" with a note sends both
     * values. Status "1" always sends kacan_status and adds kanca_note only if it is non-empty.
     * Example: "1" with an empty note sends only kacan_status=1.
     */
    private boolean fillRequest(OrderCommitOrderStateReq req) {
        String kacanNote = surveyNote.getText().toString();
        if (TextUtils.isEmpty(kacanNote) && TextUtils.equals(kacanStatus, "2")) {
            ToastUtil.showToastRes(R.string.my_order_baodian_survey_not_tip);
            return false;
        }
        if (TextUtils.equals(kacanStatus, "2")) {
            req.addParam("kanca_note", kacanNote);
            req.addParam("kacan_status", kacanStatus);
        } else {
            if (!TextUtils.isEmpty(kacanNote)) {
                req.addParam("kanca_note", kacanNote);
            }
            req.addParam("kacan_status", kacanStatus);
        }
        return true;
    }

    /**
     * A null result hides loading without showing a toast or calling onDone; an error only hides
     * loading.
     */
    private void submitRequest(OrderCommitOrderStateReq req) {
        if (req == null) {
            return;
        }

        showLoading(2);
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) throws Exception {
                hideLoading();
                if (result == null) {
                    return;
                }

                ToastUtil.showToast(result.msg);
                if (listener != null) {
                    listener.onDone();
                }
            }

            @Override
            public void onError(int code, Object object) {
                hideLoading();
            }
        });
    }

    /**
     * Does nothing unless the context is an AppBaseAct; hideLoading follows the same rule.
     */
    private void showLoading(int type) {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).showLoadingDialog(type);
        }
    }

    private void hideLoading() {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).dismissLoadingDialog();
        }
    }

    /**
     * After this, confirmSurvey must not run, since it dereferences context.
     */
    public void release() {
        this.context = null;
        this.listener = null;
    }

}
