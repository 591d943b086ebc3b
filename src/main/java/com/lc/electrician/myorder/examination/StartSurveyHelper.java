/*
 * Collects the transformer capacity and transformer photos for an order survey, asks for
 * confirmation, uploads the photos and then posts the survey result. The host calls setCallback
 * and initView first, then forwards picker results to handlePhotoResult, and finally calls submit.
 * Submit validates the input, shows a dialog, and on confirmation runs collectPicsAndCommit, which
 * goes through PicUploader and then commitOrder. The pic adapter's data and pendingPics are shared
 * by every step, and pendingPics is emptied whenever the photo list changes. release drops the
 * context and callback, so initView must run again before the helper is reused.
 */
package com.lc.electrician.myorder.examination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.lc.baselib.util.ListUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.ShowThumbPicAdapter;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;

/**
 * 开始勘查客户
 */
public class StartSurveyHelper implements TitleAndPicAdapter.PicClickListener {
    /**
     * Used for strings, progress and the picker launch; it is cast to Activity and
     * FragmentActivity, so it must be both.
     */
    private Context context;
    private EditText capacityInput;
    private TitleAndPicAdapter picAdapter;
    /**
     * Section index saved when an empty slot is tapped, so the picker result goes into that
     * section's list.
     */
    private int clickedPosition;
    /**
     * Handed to PicUploader and replaced with the returned URLs on code 0; emptied after every add
     * or delete.
     */
    private ArrayList<String> pendingPics = new ArrayList<>();
    private SingleCallback callback;

    public void setCallback(SingleCallback callback) {
        this.callback = callback;
    }

    /**
     * Must run before submit or handlePhotoResult, because both use picAdapter and context.
     */
    public void initView(Context context, View root) {
        this.context = context;

        capacityInput = (EditText) root.findViewById(R.id.et_examination_capacity);

        RecyclerView picsRv = (RecyclerView) root.findViewById(R.id.rv_examination_pic);
        picsRv.setItemAnimator(null);
        picsRv.setLayoutManager(new LinearLayoutManager(context));
        picAdapter = new TitleAndPicAdapter(buildDefaultItems());
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        picsRv.setAdapter(picAdapter);
    }

    /**
     * Builds one section whose only entry is an empty string, which acts as the add-photo slot:
     * onPicClick opens the picker for an empty entry, and new paths are inserted at index 0 so the
     * slot stays last. For example, [""] plus picks p1 then p2 becomes [p1, ""] and then [p2, p1,
     * ""].
     */
    private ArrayList<TitleAndPicRvBean> buildDefaultItems() {
        ArrayList<TitleAndPicRvBean> array = new ArrayList<>();
        TitleAndPicRvBean titleAndPicRvBean = new TitleAndPicRvBean();
        titleAndPicRvBean.title = "变压器图片";
        ArrayList<String> pics = new ArrayList<>();
        pics.add("");
        titleAndPicRvBean.pics = pics;
        array.add(titleAndPicRvBean);
        return array;
    }

    // 处理选取图片
    protected void handlePhotoResult(int requestCode, int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 191) { // 选取图片
            if (intent != null) {
                // The picker returns its selection as a list of PhotoData under the "map" extra.
                ArrayList<PhotoData> picList = (ArrayList<PhotoData>) intent.getSerializableExtra("map");

                ArrayList<String> currentPics = picAdapter.getItem(clickedPosition).pics;
                for (PhotoData data : picList) {
                    String pic = data.path;
                    if (TextUtils.isEmpty(pic)) {
                        continue;
                    }
                    // Paths already in the section are skipped, so picking the same photo twice
                    // adds it once.
                    if (!currentPics.contains(pic)) {
                        currentPics.add(0, pic);
                    }
                }
                pendingPics.clear();
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPicClick(BaseQuickAdapter adapter, View view, int position, int picIndex) {
        // position is the section index and picIndex the index inside that section's thumbnail
        // adapter; tapping a filled thumbnail does nothing here.
        int id = view.getId();
        if (id == R.id.iv_pic_thumb) {
            if (adapter instanceof ShowThumbPicAdapter) {
                String pic = (String) adapter.getItem(picIndex);
                if (TextUtils.isEmpty(pic)) { // 选择图片
                    clickedPosition = position;
                    Intent choosePic = new Intent(context, PhotoVideoSelectActivity.class);
                    choosePic.putExtra("num", 99);
                    ((Activity) context).startActivityForResult(choosePic, 191);
                }
            }
        } else if (id == R.id.iv_delete) {
            ((ShowThumbPicAdapter) adapter).remove(picIndex);
            // The list changed, so results from any earlier upload are dropped.
            pendingPics.clear();
        }
    }

    /**
     * 提交勘查
     */
    public void submit(String orderId) {
        // The power param is added only if validation passes; order_id is added before the dialog,
        // and nothing is sent unless button 2 is pressed.
        OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
        if (!validate(req)) {
            return;
        }
        req.targetUrl = ApiUrls.CHECKS_CONFIRM_KANCA_URL;
        String content = context.getString(R.string.is_check_survey);
        req.addParam("order_id", orderId);

        TowButtonDialog dialog = TowButtonDialog.newInstance("", content);
        dialog.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int which) {
                // Only button index 2 starts the upload; other indices do nothing here.
                if (which == 2) {
                    collectPicsAndCommit(req);
                }
            }
        });
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "opera_dialog");
    }

    private void collectPicsAndCommit(final OrderCommitOrderStateReq req) {
        // Flattens every section's photo list into one list, in section order, for the upload.
        ArrayList<String> uploadPics = new ArrayList<>();
        for (TitleAndPicRvBean item : picAdapter.getData()) {
            uploadPics.addAll(item.getPics());
        }
        PicUploader.uploadPics(context, uploadPics, pendingPics, new PicUploader.UploadBatchCallback() {
            @Override
            public void onUploaded(int code, ArrayList<String> urls) {
                // Code 0 stores the returned URLs in pendingPics and only hides progress; any
                // other code builds the "pics" params and commits.
                if (code == 0) {
                    pendingPics = urls;
                    this.onFinish();
                } else {
                    for (TitleAndPicRvBean item : picAdapter.getData()) {
                        String pics = "";
                        // URLs are taken from the front of urls in section order, so urls must
                        // hold at least picsCount entries per section. For example, picsCount 2
                        // with URLs [a, b] gives "a,b".
                        for (int i = 0; i < item.picsCount; i++) {
                            pics += urls.remove(0);
                            if (i + 1 != item.picsCount) {
                                pics += ",";
                            }
                        }
                        // Each section adds its own "pics" entry under the same key.
                        req.addParam("pics", pics);
                    }
                    commitOrder(req);
                }
            }

            @Override
            public void onStart() {
                showProgress(2);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });

    }

    // 验证数据是否可以提交
    private boolean validate(OrderCommitOrderStateReq req) {
        // A blank capacity stops the submit with a toast before any request is built.
        String capacity = capacityInput.getText().toString();
        if (TextUtils.isEmpty(capacity)) {
            ToastUtil.showToastRes(R.string.my_order_examination_capacity_tip);
            return false;
        }
        // A section with no entries at all blocks the submit, and its title is shown in the toast.
        for (TitleAndPicRvBean item : picAdapter.getData()) { // 数据图片是否都更新了
            int count = ListUtils.size(item.getPics());
            if (count == 0) {
                String toast = context.getString(R.string.my_order_install_survey_pic_tip, item.title);
                ToastUtil.showToast(toast);
                return false;
            }
        }
        req.addParam("power", capacity);
        return true;
    }

    /**
     * 提交勘查结果
     */
    private void commitOrder(final OrderCommitOrderStateReq req) {
        // The null guard means the call does nothing rather than showing progress for a missing
        // request.
        if (req == null) {
            return;
        }
        showProgress(2);
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) throws Exception {
                hideProgress();
                if (result == null) {
                    return;
                }
                ToastUtil.showToast(result.msg);
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onError(int code, Object obj) {
                hideProgress();
            }
        });
    }

    private void showProgress(int state) {
        // When the context is not an AppBaseAct, no progress is shown and the call is a no-op.
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).showState(state);
        }
    }

    private void hideProgress() {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).hideLoading();
        }
    }

    /**
     * Clears both references so a finished host is not held; after this, any method that uses
     * context needs initView first.
     */
    public void release() {
        context = null;
        callback = null;
    }
}
