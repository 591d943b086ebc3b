/*
 * Drives the electrician's editable steps on an installation order: contract confirmation with
 * goods quantities (type 0) and the picture-only steps payment voucher, start of work, completion
 * and acceptance (types 1 to 4). initGoodsView or initOperaView wires a picture list whose last
 * slot is an empty-string placeholder; tapping it opens the photo picker, and handlePhotoResult
 * inserts the chosen paths into the section recorded in picIndex. The submit button runs
 * showCommitDialog, which validates, picks the endpoint by type and asks for confirmation.
 * uploadPicsThenCommit then uploads the pictures, and submitOrderState posts the request and
 * notifies the callback. context, picAdapter and, for type 0, goodsAdapter must be set by one of
 * the init methods first.
 */
package com.lc.electrician.myorder.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.PhotoVideoSelectActivity;
import com.lc.baselib.media.bean.PhotoData;
import com.lc.baselib.net.GsonHelper;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.NumberUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.InstallChooseGoodsAdapter;
import com.lc.electrician.common.adapter.ShowThumbPicAdapter;
import com.lc.electrician.common.adapter.TitleAndPicAdapter;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.bean.GoodBean;
import com.lc.electrician.common.bean.InstallGoodsRes;
import com.lc.electrician.common.bean.OrderCommitOrderStateReq;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 处理电工确认合同，开始施工，完成施工，验收
 */
public class InstallOrderView implements TitleAndPicAdapter.PicClickListener {

    /**
     * Section index that the next photo result goes into; set when a placeholder thumbnail is
     * tapped.
     */
    private int picIndex;
    private Context context;
    private String orderId;
    private InstallChooseGoodsAdapter goodsAdapter;
    private TextView priceView;
    private TitleAndPicAdapter picAdapter;
    /**
     * Passed to PicUploader with every upload; replaced by the uploaded URLs on result code 0 and
     * emptied whenever pictures are added or removed.
     */
    private ArrayList<String> pendingPics = new ArrayList<>();
    /**
     * Notified after a successful submit; may be left null.
     */
    private SingleCallback callback;

    /**
     * The submit listeners read this field at click time, so it can be set after the init methods.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallback(SingleCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets up the contract step: goods whose quantities can be edited, a running total, and one
     * editable contract picture section built with type 0.
     */
    public void initGoodsView(Context context, InstallGoodsRes goodsRes, View parent) {
        this.context = context;
        priceView = parent.findViewById(R.id.tv_choose_goods_price);
        RecyclerView goodsRv = parent.findViewById(R.id.rv_choose_service_goods);
        goodsRv.setItemAnimator(null);
        goodsAdapter = new InstallChooseGoodsAdapter();
        goodsAdapter.setNewData(goodsRes.data);
        goodsRv.setAdapter(goodsAdapter);
        goodsRv.setNestedScrollingEnabled(false);
        goodsRv.setAnimation(null);
        goodsRv.setLayoutManager(new LinearLayoutManager(context));
        // The total is shown once before any taps, from the counts the goods arrive with.
        priceView.setText(calcTotalPrice());
        goodsAdapter.setEnableLoadMore(false);
        goodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                int id = view.getId();
                GoodBean bean = goodsAdapter.getItem(i);
                if (bean == null) {
                    return;
                }
                if (id == R.id.iv_reduce) {
                    // 减
                    if (bean.num == 0) {
                        return;
                    }
                    bean.num--;
                } else if (id == R.id.iv_add) {
                    // 加
                    bean.num++;
                }
                // Only the tapped row is redrawn, then the total is recomputed from all rows.
                goodsAdapter.notifyItemChanged(i);
                priceView.setText(calcTotalPrice());
            }
        });
        parent.findViewById(R.id.tv_choose_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommitDialog(0, orderId);
            }
        });
        RecyclerView picRv = parent.findViewById(R.id.rv_ht_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        picAdapter = new TitleAndPicAdapter(buildPicSections(0));
        // Editable mode plus this listener routes thumbnail and delete taps to onPicClick.
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        picRv.setAdapter(picAdapter);
    }

    /**
     * 算出总价
     */
    private String calcTotalPrice() {
        // Rows with num 0 or less are left out; for example shop_price "50" with num 3 and another
        // row at num 0 gives 150.0, which formatMoney turns into the amount for the cash string.
        if (goodsAdapter == null || ListUtils.size(goodsAdapter.getData()) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double total = 0;
        List<GoodBean> data = goodsAdapter.getData();
        for (GoodBean good : data) {
            if (good.num > 0) {
                total += NumberUtils.parseDouble(good.shop_price) * good.num;
            }
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney(total + ""));
    }

    /**
     * 初始化支付凭证，开始施工，完成施工，验收
     */
    public void initOperaView(Context context, int type, View operationView) {
        // The type values 1 to 4 must match the titles here, the picture title in buildPicSections
        // and the endpoint in showCommitDialog; any other value leaves the header title unchanged.
        this.context = context;
        TextView titleTv = operationView.findViewById(R.id.tv_oprat_title);
        if (type == 1) {
            titleTv.setText("支付凭证");
        } else if (type == 2) {
            titleTv.setText("开始施工");
        } else if (type == 3) {
            titleTv.setText("完成施工");
        } else if (type == 4) {
            titleTv.setText("竣工验收");
        }
        RecyclerView picRv = operationView.findViewById(R.id.rv_ht_pic);
        picRv.setItemAnimator(null);
        picRv.setLayoutManager(new LinearLayoutManager(context));
        picAdapter = new TitleAndPicAdapter(buildPicSections(type));
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        picRv.setAdapter(picAdapter);
        operationView.findViewById(R.id.tv_choose_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommitDialog(type, orderId);
            }
        });
    }

    /**
     * 给电工合同签订，支付凭证，那开始施工，完成施工，验收 添加图片
     */
    private ArrayList<TitleAndPicRvBean> buildPicSections(int type) {
        // One section per step, seeded with a single empty string; that entry is the add-photo
        // slot recognized in onPicClick, and new paths are inserted ahead of it. An unknown type
        // leaves the title unset.
        ArrayList<TitleAndPicRvBean> sections = new ArrayList<>();
        TitleAndPicRvBean bean = new TitleAndPicRvBean();
        if (type == 0) {
            bean.title = "合同图片";
        } else if (type == 1) {
            bean.title = "支付凭证";
        } else if (type == 2) {
            bean.title = "施工照片";
        } else if (type == 3) {
            bean.title = "完成照片";
        } else if (type == 4) {
            bean.title = "验收照片";
        }
        ArrayList<String> pics = new ArrayList<>();
        pics.add("");
        bean.pics = pics;
        sections.add(bean);
        return sections;
    }

    protected void handlePhotoResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 191 matches the request code used in onPicClick; the picker returns its choices as a
        // serializable PhotoData list under "map".
        if (requestCode == 191 && data != null) {
            ArrayList<PhotoData> realPhotoDatas = (ArrayList<PhotoData>) data.getSerializableExtra("map");
            // Paths go into the section recorded by picIndex, which must still be a valid index
            // into the adapter.
            ArrayList<String> sectionPics = picAdapter.getItem(picIndex).pics;
            for (PhotoData photoData : realPhotoDatas) {
                String path = photoData.path;
                // Empty and already present paths are skipped, so picking the same photo twice
                // adds it once.
                if (TextUtils.isEmpty(path) || sectionPics.contains(path)) {
                    continue;
                }
                // Inserting at index 0 keeps the empty placeholder last; selections end up in
                // reverse order of the picker's list.
                sectionPics.add(0, path);
            }
            pendingPics.clear();
            picAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPicClick(BaseQuickAdapter adapter, View view, int section, int position) {
        int id = view.getId();
        // A thumbnail tap opens the picker only when it hits the empty placeholder; taps on real
        // photos return without action.
        if (id == R.id.iv_pic_thumb) {
            if (adapter instanceof ShowThumbPicAdapter) {
                String data = (String) adapter.getItem(position);
                if (!TextUtils.isEmpty(data)) {
                    return;
                }
                picIndex = section;
                Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                // Passes 99 under "num" and starts the picker with request code 191, which
                // handlePhotoResult checks; context must be an Activity for the cast.
                intent.putExtra("num", 99);
                ((Activity) context).startActivityForResult(intent, 191);
            }
        } else if (id == R.id.iv_delete) {
            ((ShowThumbPicAdapter) adapter).remove(position);
            // After a delete the stored upload result no longer matches the pictures, so it is
            // emptied and the next upload starts from an empty list.
            pendingPics.clear();
        }
    }

    /**
     * Validation runs before the dialog, so invalid input shows a toast and no dialog. Types 2 to
     * 4 share one message but post to different URLs, and order_id is added for every type.
     */
    public void showCommitDialog(final int type, final String orderId) {
        final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
        if (!validateForm(type, req)) {
            return;
        }
        String message = "";
        if (type == 0) {
            message = context.getString(R.string.is_commit_intall_goods);
            req.targetUrl = ApiUrls.CHARGE_CONFIRM_HTQD_URL;
        } else if (type == 1) {
            message = context.getString(R.string.is_commit_intall_payment);
            req.targetUrl = ApiUrls.CHARGE_UPLOAD_PAYMENT_URL;
        } else if (type == 2) {
            message = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.CHARGE_BEGIN_WORK_URL;
        } else if (type == 3) {
            message = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.CHARGE_SUCCESS_WORK_URL;
        } else if (type == 4) {
            message = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.CHARGE_CHECK_WORK_URL;
        }
        req.addParam("order_id", orderId);
        TowButtonDialog dialog = TowButtonDialog.newInstance("", message);
        dialog.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int button) {
                // Only button 2 starts the upload; any other button does nothing here.
                if (button == 2) {
                    uploadPicsThenCommit(type, req);
                }
            }
        });
        // context must be a FragmentActivity to reach its fragment manager.
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * Collects every entry of every section, the empty placeholder included, and hands them to
     * PicUploader along with pendingPics.
     */
    private void uploadPicsThenCommit(final int type, final OrderCommitOrderStateReq req) {
        final ArrayList<String> partPics = new ArrayList<>();
        for (TitleAndPicRvBean sectionPic : picAdapter.getData()) {
            partPics.addAll(sectionPic.getPics());
        }
        PicUploader.uploadPics(context, partPics, pendingPics, new PicUploader.UploadBatchCallback() {
            @Override
            public void onUploaded(int code, ArrayList<String> urls) {
                // Code 0 replaces pendingPics with the uploaded result. Any other code becomes
                // the "pics" parameter and triggers the submit.
                if (code == 0) {
                    // Code 0 only stores the URLs and hides loading; nothing is submitted on this
                    // path.
                    pendingPics = urls;
                    hideLoading();
                } else {
                    int len = ListUtils.size(urls);
                    String picsStr = "";
                    // Drains urls from the front into a comma-separated string, so ["a","b","c"]
                    // becomes "a,b,c" and urls ends empty; a list of size zero gives an empty
                    // string.
                    while (len > 0) {
                        picsStr += urls.remove(0);
                        len--;
                        if (len != 0) {
                            picsStr += ",";
                        }
                    }
                    req.addParam("pics", picsStr);
                    submitOrderState(type, req);
                }
            }

            @Override
            public void onStart() {
                // Loading state 2 covers the upload; onFinish hides it again.
                showLoading(2);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 校验商品数量，图片数量输入
     */
    private boolean validateForm(int type, OrderCommitOrderStateReq req) {
        // Fails on the first section whose list size is zero and names that section's title in the
        // toast.
        List<TitleAndPicRvBean> titleAndPicRvBeans = picAdapter.getData();
        for (TitleAndPicRvBean rvBean : titleAndPicRvBeans) {
            int size = ListUtils.size(rvBean.getPics());
            if (size == 0) {
                ToastUtil.showToast(context.getString(R.string.my_order_intall_goods_pic_tip, rvBean.title));
                return false;
            }
        }
        if (type == 0) {
            // 电工确认合同
            HashMap<String, Integer> param = new HashMap<>();
            for (GoodBean datum : goodsAdapter.getData()) {
                if (datum.num > 0) {
                    param.put(datum.goods_id, datum.num);
                }
            }
            if (param.isEmpty()) {
                ToastUtil.showToast(context.getString(R.string.submit_goods_tip));
                return false;
            }
            req.addParam("nums", GsonHelper.getInstance().toJson(param));
        }
        return true;
    }

    /**
     * 给施工服务的合同支付凭证，开始施工 ，完成施工，验收  再次提交
     */
    private void submitOrderState(final int type, final OrderCommitOrderStateReq req) {
        // Loading is shown again for the post itself; both the success and error paths hide it.
        if (req == null) {
            return;
        }
        showLoading(2);
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) throws Exception {
                hideLoading();
                // A null result ends quietly; otherwise the server message is toasted and the
                // callback fires whatever that message says.
                if (baseResult == null) {
                    return;
                }
                ToastUtil.showToast(baseResult.msg);
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onError(int code, Object msg) {
                // Errors only hide loading; no toast or callback is issued here.
                hideLoading();
            }
        });
    }

    /**
     * Loading is shown only when context is an AppBaseAct; otherwise this helper and hideLoading
     * do nothing.
     */
    private void showLoading(int state) {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).showState(state);
        }
    }

    private void hideLoading() {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).hideLoading();
        }
    }

}
