/*
 * Drives the meter-reading form used to start or end a lease on an order. showStartView or
 * showEndView inflates a layout into the given container, sets leaseType (1 for start, 2 for end)
 * and binds one "site photo" group to a TitleAndPicAdapter. Tapping an empty thumbnail opens
 * PhotoVideoSelectActivity with request code 191, and handlePickResult expects that activity
 * result to be passed to it. Submitting runs validateLease, then a confirmation dialog, then
 * collectAndUpload, which hands the photos to PicUploader; the upload callback fills the photo
 * parameter and calls postLease, which reports success through the listener. context, leaseType,
 * meterId and picAdapter are shared state set by the show methods, so one of those must run before
 * any submit.
 */
package com.lc.electrician.myorder.lease;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.ShowThumbPicAdapter;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.MeterListRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.OrderLeaseDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.ChooseArrayValueDialog;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives thumbnail and delete taps from the photo adapter through onPicClick.
 */
public class LeaseMeterPanel implements TitleAndPicAdapter.PicClickListener {

    /**
     * Host callback: onGoBack fires from the go-back button in either view, and onDone (inherited)
     * fires after a non-null server reply to the lease post.
     */
    public interface LeaseListener extends SingleCallback {

        void onGoBack();
    }

    /**
     * May be null; every call site checks before use.
     */
    private LeaseListener listener;

    public void setListener(LeaseListener listener) {
        this.listener = listener;
    }

    private Context context;
    /**
     * Chooses the target URL, the fields validateLease checks and the photo parameter key
     * (pic_start for 1, pic_cai for 2).
     */
    private int leaseType;

    /**
     * Not checked before it is added as order_id, so it should be set before the user can submit.
     */
    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    private EditText meterInput;
    private TextView meterText;
    private TitleAndPicAdapter picAdapter;
    /**
     * Image list returned by an upload, passed back into PicUploader.uploadPics with the selected
     * paths; cleared whenever the picked photos change or are reset.
     */
    private ArrayList<String> chosenPics = new ArrayList<>();
    /**
     * Group index remembered across the picker activity so handlePickResult updates the group
     * whose slot was tapped; with the single group built here it is 0.
     */
    private int picPosition;
    /**
     * Set by the meter chooser in the start view, or from detail.meter_info in the end view.
     */
    private String meterId;

    /**
     * Start view: the meter is picked from a server list by tapping meterText, and the start
     * reading is typed into meterInput.
     */
    public void showStartView(Context context, LinearLayout container) {
        this.context = context;
        leaseType = 1;
        View view = View.inflate(context, R.layout.view_lease_start, null);
        container.addView(view);

        meterText = view.findViewById(R.id.tv_meter);
        meterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMeter();
            }
        });
        meterInput = view.findViewById(R.id.et_meter_start);
        //现场图片
        RecyclerView picRv = view.findViewById(R.id.rv_live_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        // The single group holds one empty string, which onPicClick treats as an "add photo" slot.
        picAdapter = new TitleAndPicAdapter(buildPicList(leaseType));
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        picRv.setAdapter(picAdapter);

        view.findViewById(R.id.tv_start_lease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leaseType and orderId are read when the button is clicked, so a setOrderId call
                // made after the view is shown still takes effect.
                submitLease(leaseType, orderId);
            }
        });
        view.findViewById(R.id.tv_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoBack();
                }
            }
        });
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 选择电表
     */
    private void chooseMeter() {
        // Requests meters with type_id 100; choosing one stores its id for the request and shows
        // its sn. An empty list shows no dialog, and an error only hides the loading dialog.
        BaseReq baseReq = new BaseReq();
        baseReq.addParam("type_id", 100);
        baseReq.targetUrl = ApiUrls.METER_GET_METERS_URL;
        showLoading(2);
        HttpHelper.getInstance().postAsync(context, baseReq, new ResponseCallback<MeterListRes>() {
            @Override
            public void onSuccess(MeterListRes result) throws Exception {
                hideLoading();
                if (ListUtils.size(result.data) > 0) {
                    ChooseArrayValueDialog dialog = ChooseArrayValueDialog.newInstance("请选择电表",
                            result.data, new ChooseArrayValueDialog.ValueSelectListener<MeterListRes.MeterInfo>() {
                                @Override
                                public void onValueSelected(int position, MeterListRes.MeterInfo data) {
                                    meterId = data.id;
                                    meterText.setText(data.sn);
                                }
                            });
                    // The cast requires context to be a FragmentActivity.
                    dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "years_dialog");
                }
            }

            @Override
            public void onError(int code, Object object) {
                hideLoading();
            }
        });
    }

    /**
     * End view: there is no meter chooser, so detail.meter_info must be non-null to supply
     * meterId. The end layout reuses the tv_start_lease id for its submit button.
     */
    public void showEndView(Context context, OrderLeaseDetailRes.Detail detail, LinearLayout container) {
        this.context = context;
        leaseType = 2;
        meterId = detail.meter_info.id;
        View view = View.inflate(context, R.layout.view_lease_end, null);
        container.addView(view);
        meterInput = view.findViewById(R.id.et_meter_end);
        //现场图片
        RecyclerView picRv = view.findViewById(R.id.rv_live_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        picAdapter = new TitleAndPicAdapter(buildPicList(leaseType));
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        picRv.setAdapter(picAdapter);

        view.findViewById(R.id.tv_start_lease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLease(leaseType, orderId);
            }
        });
        view.findViewById(R.id.tv_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoBack();
                }
            }
        });
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Returns one group titled "现场照片" whose pics list is [""], the empty placeholder slot; the
     * result is the same for either leaseType.
     */
    private ArrayList<TitleAndPicRvBean> buildPicList(int leaseType) {
        ArrayList<TitleAndPicRvBean> items = new ArrayList<>();
        TitleAndPicRvBean itemBean = new TitleAndPicRvBean();
        itemBean.title = "现场照片";
        ArrayList<String> picList = new ArrayList<>();
        picList.add("");
        itemBean.pics = picList;
        items.add(itemBean);
        return items;
    }

    /**
     * Ignores non-OK results and request codes other than 191.
     */
    protected void handlePickResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 191) {
            if (data != null) {
                // The picker returns its selection as a serialized List<PhotoData> under "map".
                List<PhotoData> paths = (List<PhotoData>) data.getSerializableExtra("map");
                List<String> pics = picAdapter.getItem(picPosition).pics;
                ArrayList<String> temp = new ArrayList<>();
                // Keeps only non-empty paths that the group does not already hold. Example: pics
                // [""] and picked [a] give [a], so the placeholder is dropped.
                for (PhotoData entry : paths) {
                    String value = entry.path;
                    if (!TextUtils.isEmpty(value)) {
                        if (!pics.contains(value)) {
                            temp.add(value);
                        }
                    }
                }
                // The group's list is replaced rather than appended to, so it holds only the newly
                // picked paths.
                picAdapter.getItem(picPosition).pics = temp;
                chosenPics.clear();
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPicClick(BaseQuickAdapter adapter, View view, int pos, int picPosition) {
        switch (view.getId()) {
            case R.id.iv_pic_thumb:
                if (adapter instanceof ShowThumbPicAdapter) {
                    String path = (String) adapter.getItem(picPosition);
                    if (TextUtils.isEmpty(path)) {
                        this.picPosition = pos;
                        Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                        intent.putExtra("num", 1);
                        ((Activity) context).startActivityForResult(intent, 191);
                    }
                }
                break;
            case R.id.iv_delete:
                //重置
                picAdapter.setNewData(buildPicList(leaseType));
                chosenPics.clear();
                break;
        }
    }

    /**
     * Validation fills the meter fields into req first; nothing is uploaded until the user
     * confirms with button 2.
     */
    public void submitLease(int leaseType, String orderId) {
        OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();

        if (!validateLease(leaseType, req)) {
            return;
        }

        // Start and end show the same confirmation text.
        String tip = context.getString(R.string.is_commit_intall_work_tip);
        if (leaseType == 1) {
            req.targetUrl = ApiUrls.METER_BEGIN_RENT_URL;
        } else if (leaseType == 2) {
            req.targetUrl = ApiUrls.METER_RENT_END_URL;
        }
        req.addParam("order_id", orderId);
        //租赁开始、结束
        TowButtonDialog dialog = TowButtonDialog.newInstance("", tip);
        dialog.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int button) {
                if (button == 2) {
                    collectAndUpload(leaseType, req);
                }
            }
        });
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "opera_dialog");
    }

    private void collectAndUpload(final int leaseType, final OrderCommitOrderStateReq req) {
        //收集照片，上传到服务器
        ArrayList<String> selectedList = new ArrayList<>();
        // Flattens all groups in adapter order, the order in which onUploaded later takes images
        // back out by each group's picsCount.
        List<TitleAndPicRvBean> titlePics = picAdapter.getData();
        for (TitleAndPicRvBean group : titlePics) {
            List<String> pics = group.getPics();
            selectedList.addAll(pics);
        }

        PicUploader.UploadBatchCallback callback = new PicUploader.UploadBatchCallback() {

            @Override
            public void onStart() {
                showLoading(2);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onUploaded(int code, ArrayList<String> images) {
                // Code 0 stores the images and hides loading without posting; any other code
                // builds the photo parameter and posts the request.
                if (code == 0) {
                    chosenPics = images;
                    onFinish();
                } else {
                    String key = "";
                    if (leaseType == 1) {
                        key = "pic_start";
                    } else if (leaseType == 2) {
                        key = "pic_cai";
                    }
                    for (TitleAndPicRvBean single : picAdapter.getData()) {
                        // Takes picsCount images from the front of the list and joins them with
                        // commas. Example: picsCount 2 with [u1,u2,u3] gives "u1,u2" and leaves
                        // [u3]; picsCount 0 gives "".
                        int picsCount = single.picsCount;
                        String values = "";
                        while (picsCount > 0) {
                            values += images.remove(0);
                            picsCount--;
                            if (picsCount != 0) {
                                values += ",";
                            }
                        }
                        // Each group adds under the same key.
                        req.addParam(key, values);
                    }
                    //提交到服务器
                    postLease(leaseType, req);
                }
            }
        };

        PicUploader.uploadPics(context, selectedList, chosenPics, callback);
    }

    /**
     * Start needs a chosen meter and a start reading. End needs only an end reading and sends
     * whatever meterId holds. Readings are sent as typed text and are not parsed. Each photo group
     * must then have a pics list of non-zero size, and the toast names the group's title.
     */
    private boolean validateLease(int leaseType, OrderCommitOrderStateReq req) {
        if (leaseType == 1) {
            if (TextUtils.isEmpty(meterId)) {
                ToastUtil.showToastRes(R.string.my_order_lease_meter_null);
                return false;
            }
            String numStart = meterInput.getText().toString();
            if (TextUtils.isEmpty(numStart)) {
                ToastUtil.showToastRes(R.string.my_order_lease_meter_start_number);
                return false;
            }

            req.addParam("meter_id", meterId);
            req.addParam("number_start", numStart);
        } else if (leaseType == 2) {
            String numEnd = meterInput.getText().toString();
            if (TextUtils.isEmpty(numEnd)) {
                ToastUtil.showToastRes(R.string.my_order_lease_meter_end_number);
                return false;
            }

            req.addParam("meter_id", meterId);
            req.addParam("number_end", numEnd);
        }

        List<TitleAndPicRvBean> list = picAdapter.getData();
        for (TitleAndPicRvBean bean : list) {
            if (ListUtils.size(bean.getPics()) == 0) {
                ToastUtil.showToast(context.getString(R.string.my_order_intall_goods_pic_tip, bean.title));
                return false;
            }
        }

        return true;
    }

    /**
     * Called from the upload callback with the fully built request; a null request is ignored.
     */
    private void postLease(final int leaseType, final OrderCommitOrderStateReq req) {
        if (req == null) {
            return;
        }

        showLoading(2);
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) throws Exception {
                hideLoading();
                // A null result hides loading but shows no toast and does not call onDone.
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
     * After this, submitLease must not run, since it dereferences context; pending callbacks only
     * reach hideLoading, which skips a null context.
     */
    public void release() {
        this.context = null;
        this.listener = null;
    }
}
