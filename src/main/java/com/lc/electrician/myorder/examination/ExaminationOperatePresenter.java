/*
 * Drives the operations on an examination order: choosing goods or an amount (type 0) and
 * attaching pictures for payment, service start and service end (types 1 to 3). initGoodsView or
 * initOperateView must run first: they store the context and build the adapters that submitOrder
 * reads. submitOrder validates and fills the request, asks for confirmation, then posts directly
 * for type 0 or first uploads the pictures through PicUploader and maps the returned URLs into
 * request params. The host has to forward its onActivityResult here so picked pictures reach the
 * group stored in currentPicPosition. A successful post ends in listener.onDone.
 */
package com.lc.electrician.myorder.examination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.lc.electrician.common.bean.OrderEleExaminationDetailRes;
import com.lc.electrician.common.bean.TitleAndPicRvBean;
import com.lc.electrician.common.callback.SingleCallback;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.PicUploader;
import com.lc.electrician.common.report.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExaminationOperatePresenter implements TitleAndPicAdapter.PicClickListener{

    /**
     * priceView and totalMoneyEdit are set only by initGoodsView, and checkSubmitParams reads
     * totalMoneyEdit and goodsAdapter for type 0, so that path needs the goods view built first.
     */
    private TextView priceView;
    private EditText totalMoneyEdit;
    private InstallChooseGoodsAdapter goodsAdapter;
    /**
     * Set only by initOperateView; onActivityResult, onPicClick and submits of types 1 to 3 all
     * read it.
     */
    private TitleAndPicAdapter picAdapter;

    /**
     * Index of the picture group whose empty tile was tapped; onPicClick writes it before opening
     * the picker and onActivityResult reads it.
     */
    private int currentPicPosition;
    /**
     * Passed to each PicUploader call and replaced when an upload returns code 0; cleared whenever
     * the pictures are edited, so an old list is not handed to the next upload.
     */
    private ArrayList<String> pendingPics = new ArrayList<>();
    /**
     * Cast to Activity, FragmentActivity and optionally AppBaseAct below, so it must be a
     * FragmentActivity.
     */
    private Context context;
    /**
     * Used only by the submit button of initOperateView; setOrderId must be called before that
     * button is tapped.
     */
    private String orderId;
    private SingleCallback listener;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setListener(SingleCallback listener) {
        this.listener = listener;
    }

    /**
     * Builds the goods chooser from the catalog in res, pre-filling quantities from goods already
     * on the order, and wires the quantity buttons and the submit button.
     */
    public void initGoodsView(Context context, final OrderEleExaminationDetailRes.Detail orderDetail, InstallGoodsRes res, View contentView) {
        this.context = context;
        totalMoneyEdit = (EditText) contentView.findViewById(R.id.et_total_money);
        priceView = (TextView) contentView.findViewById(R.id.tv_choose_goods_price);

        int goodsCount = ListUtils.size(orderDetail.goods);
        ArrayList<GoodBean> items = res.data;
        int count = ListUtils.size(items);
        if (goodsCount > 0 ) {
            for (int i = 0; i < goodsCount; i++) {

                // Each order good is matched against the catalog by goods_id; entries with
                // goods_id "-1" are not catalog goods and are skipped.
                GoodBean orderGood = orderDetail.goods.get(i);
                if (TextUtils.equals(orderGood.goods_id, "-1")) {
                    continue;
                }
                // 记录选择过的商品
                for (int j = 0; j < count; j++) {
                    if (TextUtils.equals(orderGood.goods_id, items.get(j).goods_id)) {
                        // Only the first catalog item with that id gets the quantity, and it is
                        // written straight into the objects of res.data that the adapter then
                        // shows.
                        items.get(j).num = orderGood.num;
                        break;
                    }
                }

            }
        }
        RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_choose_service_goods);
        rv.setItemAnimator(null);
        goodsAdapter = new InstallChooseGoodsAdapter();
        goodsAdapter.setNewData(items);
        rv.setAdapter(goodsAdapter);
        rv.setNestedScrollingEnabled(false);
        rv.setAnimation(null);
        rv.setLayoutManager(new LinearLayoutManager(context));

        // Shown once before any click so the price reflects the pre-filled quantities.
        priceView.setText(getTotalPriceText());
        goodsAdapter.setEnableLoadMore(false);
        goodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                GoodBean bean = goodsAdapter.getItem(position);
                if (bean == null) {
                    return;
                }
                // Reduce stops at zero so num never goes negative; add has no upper bound.
                if (id == R.id.iv_reduce) {
                    // reduce
                    if (bean.num == 0) {
                        return;
                    }
                    bean.num--;
                } else if (id == R.id.iv_add) {
                    // add
                    bean.num++;
                }
                // Refreshes only the tapped row, then recomputes the whole total from the adapter
                // data.
                goodsAdapter.notifyItemChanged(position);

                priceView.setText(getTotalPriceText());
            }
        });

        View btn = contentView.findViewById(R.id.tv_choose_goods);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits as type 0 with the order id from orderDetail, not the orderId field.
                submitOrder(0, orderDetail.orderId);
            }
        });
    }
    /**
     * Counts only items with num > 0, e.g. price "10" ×3 plus an item at 0 gives 30.0, formatted
     * by formatMoney; no adapter or no data gives "0.00".
     */
    private String getTotalPriceText() {
        if (goodsAdapter == null || ListUtils.size(goodsAdapter.getData()) == 0) {
            return context.getResources().getString(R.string.s_cash_format, "0.00");
        }
        double totalPrice = 0;
        for (GoodBean bean : goodsAdapter.getData()) {
            if (bean.num > 0) {
                totalPrice += NumberUtils.parseDouble(bean.shop_price) * (double)bean.num;
            }
        }
        return context.getResources().getString(R.string.s_cash_format, NumberUtils.formatMoney("" + totalPrice));
    }


    /**
     * Builds the editable picture form for type 1, 2 or 3 and registers this presenter for picture
     * clicks; the same type is passed on to submitOrder.
     */
    public void initOperateView(Context context, final int type, View contentView) {
        this.context = context;
        TextView tv = (TextView) contentView.findViewById(R.id.tv_oprat_title);
        if (type == 1) {
            tv.setText("确认支付");
        } else if (type == 2) {
            tv.setText("开始服务");
        } else if (type == 3) {
            tv.setText("服务结束");
        }

        RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_ht_pic);
        rv.setItemAnimator(null);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // Every group starts with one empty-string entry, which onPicClick treats as the
        // add-picture tile.
        ArrayList<TitleAndPicRvBean> picItems = buildPicItems(type);
        picAdapter = new TitleAndPicAdapter(picItems);
        picAdapter.setEditable(true);
        picAdapter.setPicClickListener(this);
        rv.setAdapter(picAdapter);

        View submit = contentView.findViewById(R.id.tv_choose_goods);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(type, orderId);
            }
        });
    }

    /**
     * Type 3 gives two groups, construction photos and service report; types 1 and 2 give one
     * group each.
     */
    private ArrayList<TitleAndPicRvBean> buildPicItems(int type) {
        ArrayList<TitleAndPicRvBean> items = new ArrayList<>();
        if (type == 3) {
            // 施工照片、服务报告
            for (int i = 0; i < 2; i++) {
                TitleAndPicRvBean item = new TitleAndPicRvBean();
                if (i == 0) {
                    item.title = "施工照片";
                } else if (i == 1) {
                    item.title = "服务报告";
                }
                ArrayList<String> itemPics = new ArrayList<>();
                itemPics.add("");
                item.pics = itemPics;
                items.add(item);
            }
        } else {
            TitleAndPicRvBean item = new TitleAndPicRvBean();
            if (type ==  1) {
                item.title = "支付凭证";
            } else if (type == 2) {
                item.title = "现场照片";
            }
            ArrayList<String> itemPics = new ArrayList<>();
            itemPics.add("");
            item.pics = itemPics;
            items.add(item);
        }
        return items;
    }
    /**
     * Only a successful result with request code 191, the code used in onPicClick, is handled.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 191 && data != null) {
            ArrayList<PhotoData> mapList =
                    (ArrayList<PhotoData>) data.getSerializableExtra("map");
            // Adds the picked paths to the group remembered in currentPicPosition, not to any
            // group chosen here.
            TitleAndPicRvBean item = picAdapter.getItem(currentPicPosition);
            ArrayList<String> pics = item.pics;
            for (PhotoData photo : mapList) {
                String path = photo.path;
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // Paths already present or empty are skipped, and new ones go to index 0 so the
                // empty tile stays last, e.g. [""] with picks a then b becomes [b, a, ""].
                if (!pics.contains(path)) {
                    pics.add(0, path);
                }
            }
            pendingPics.clear();
            picAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPicClick(BaseQuickAdapter adapter, View childView, int parentPosition, int childPosition) {
        int id = childView.getId();
        if (id == R.id.iv_pic_thumb) {
            if (adapter instanceof ShowThumbPicAdapter) {
                String item = (String) adapter.getItem(childPosition);
                if (TextUtils.isEmpty(item)) {
                    currentPicPosition = parentPosition;
                    Intent intent = new Intent(context, PhotoVideoSelectActivity.class);
                    intent.putExtra("num", 99);
                    ((Activity) context).startActivityForResult(intent, 191);
                }
            }
        } else if (id == R.id.iv_delete) {
            ((ShowThumbPicAdapter) adapter).remove(childPosition);
            // A deletion changes the picture set, so the list kept from an earlier upload call is
            // dropped as well.
            pendingPics.clear();
        }
    }

    /**
     * Type 0 sends goods or an amount; types 1, 2 and 3 each pick their own prompt and endpoint
     * and send pictures.
     */
    public void submitOrder(int type, String orderId) {
        final OrderCommitOrderStateReq req = new OrderCommitOrderStateReq();
        // Validation also fills the request params, so everything except the picture URLs is in
        // req before the dialog is shown.
        if (!checkSubmitParams(type, req)) {
            return;
        }
        String msg = "";
        if (type == 0) {
            msg = context.getString(R.string.is_commit_intall_work_tip);
            req.targetUrl = ApiUrls.CHECKS_CONFIRM_ADD_URL;
        } else if (type == 1) {
            msg = context.getString(R.string.is_commit_examination_payment);
            req.targetUrl = ApiUrls.CHECKS_UPLOAD_PAYMENT_URL;
        } else if (type == 2) {
            msg = context.getString(R.string.is_commit_examination_start_work);
            req.targetUrl = ApiUrls.CHECKS_BEGIN_WORK_URL;
        } else if (type == 3) {
            msg = context.getString(R.string.is_commit_examination_end_work);
            req.targetUrl =  ApiUrls.CHECKS_SUCCESS_WORK_URL;
        }
        req.addParam("order_id", orderId);

        final int oprateType = type;
        TowButtonDialog dialog = TowButtonDialog.newInstance("", msg);
        dialog.setListener(new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogFragment dialog, int actionId) {
                // Only action id 2 goes on to the request; any other button just closes the
                // dialog.
                if (actionId == 2) {
                    if (oprateType == 0) {
                        // Type 0 carries no pictures, so it skips the upload step.
                        doCommit(oprateType, req);
                    } else {
                        uploadPicsThenSubmit(oprateType, req);
                    }
                }
            }
        });
        dialog.showDialog(((FragmentActivity) context).getSupportFragmentManager(), "opera_dialog");
    }

    /**
     * Uploads every picture of every group in adapter order, then adds the URLs to req and
     * commits.
     */
    private void uploadPicsThenSubmit(final int oprateType, final OrderCommitOrderStateReq req) {
        // 汇集所有图片
        ArrayList<String> sources = new ArrayList<>();
        List<TitleAndPicRvBean> items = picAdapter.getData();
        for (TitleAndPicRvBean bean : items) {
            sources.addAll(bean.getPics());
        }

        PicUploader.uploadPics(context, sources, pendingPics, new PicUploader.UploadBatchCallback() {
            @Override
            public void onUploaded(int code, ArrayList<String> urls) {
                // A non-zero code builds the picture params and commits. Zero keeps the returned
                // list as pendingPics for the next upload call and only clears the loading state.
                if (code != 0) {
                    // 构建提交订单的图片参数
                    List<TitleAndPicRvBean> items = picAdapter.getData();
                    for (TitleAndPicRvBean bean : items) {
                        String key = null;
                        // The service report goes under "pics2"; every other group title,
                        // including construction photos, goes under "pics".
                        if (TextUtils.equals(bean.title, "施工照片")) {
                            key = "pics";
                        } else if (TextUtils.equals(bean.title, "服务报告")) {
                            key = "pics2";
                        } else {
                            key = "pics";
                        }
                        int count = bean.picsCount;
                        String value = "";
                        while (count > 0) {
                            value += urls.remove(0);
                            count--;
                            if (count != 0) {
                                value += ",";
                            }
                        }
                        req.addParam(key, value);
                    }
                    doCommit(oprateType, req);
                } else {
                    pendingPics = urls;
                    onFinish();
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
     * Checks the form for the given type and, for type 0, also adds its params to req; returns
     * false after a toast when the form is incomplete.
     */
    private boolean checkSubmitParams(int type, OrderCommitOrderStateReq req) {
        if (type == 0) {
            HashMap<String, Integer> numMap = new HashMap<>();
            boolean hasSelected = false;
            // Only goods with num > 0 go into the map, keyed by goods_id; a repeated id keeps the
            // last quantity.
            for (GoodBean bean : goodsAdapter.getData()) {
                if (bean.num > 0) {
                    numMap.put(bean.goods_id, bean.num);
                    hasSelected = true;
                }
            }
            String price = totalMoneyEdit.getText().toString();
            // Either one chosen good or a typed amount is enough to pass.
            if (!hasSelected && TextUtils.isEmpty(price)) {
                ToastUtil.showToast(context.getString(R.string.submit_goods_tip));
                return false;
            }
            // Always sent, so an amount-only submit sends the empty JSON object {}.
            req.addParam("nums", GsonHelper.getInstance().toJson(numMap));
            if (!TextUtils.isEmpty(price)) {
                req.addParam("order_amount", price);
            }
        } else {
            List<TitleAndPicRvBean> items = picAdapter.getData();
            for (TitleAndPicRvBean bean : items) {
                // Every group must have at least one picture; the toast names the first group that
                // has none.
                if (ListUtils.size(bean.getPics()) == 0) {
                    ToastUtil.showToast(context.getString(R.string.my_order_intall_goods_pic_tip, bean.title));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Posts req to the endpoint set in req.targetUrl and hides the loading state on both success
     * and error.
     */
    private void doCommit(final int oprateType, final OrderCommitOrderStateReq req) {
        if (req == null) {
            return;
        }
        showLoading(2);
        HttpHelper.getInstance().postAsync(context, req, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult orderOprateRes) throws Exception {
                hideLoading();
                // A null result ends after hiding the loading state, with no toast and no onDone.
                if (orderOprateRes == null) {
                    return;
                }
                ToastUtil.showToast(orderOprateRes.msg);
                if (listener != null) {
                    listener.onDone();
                }
            }

            @Override
            public void onError(int errorCode, Object o) {
                hideLoading();
            }
        });
    }


    /**
     * Does nothing when the context is not an AppBaseAct, and hideLoading does the same.
     */
    private void showLoading(int type) {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).showState(type);
        }
    }

    private void hideLoading() {
        if (context instanceof AppBaseAct) {
            ((AppBaseAct) context).hideLoading();
        }
    }

}
