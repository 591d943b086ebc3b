/*
 * Bottom sheet for cancelling a service order: the user taps any of the preset reason tags, types
 * a reason, or both, and commit posts them to the cancel endpoint. newInstance puts the order id
 * into the arguments, and initViews reads it back and wires the buttons, tag grid and text box.
 * onStart pins the window to the bottom at full display width. The inner ReasonAdapter owns the
 * selected-tag list that both the tag click handler and submit read. The DialogButtonListener
 * hears code 1 on cancel and code 2 after a successful submit; a failed request only closes the
 * loading spinner.
 */
package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.DeviceUtils;
import com.lc.baselib.util.ListUtils;
import com.lc.baselib.util.ToastUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.CancelServiceReasonReq;
import com.lc.electrician.common.widget.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

public class CancelServiceDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Inflated once and reused when the view is recreated, so the adapter, selections and
     * listeners built in initViews carry over.
     */
    private View rootView;
    private RecyclerView reasonList;
    private ReasonAdapter reasonAdapter;
    private EditText reasonEdit;
    private DialogButtonListener listener;
    private String orderId;
    private String orderType;

    /**
     * The order id is the only argument stored; submit sends it as order_id.
     */
    public static CancelServiceDialog newInstance(String orderId){
        CancelServiceDialog dialog=new CancelServiceDialog();
        Bundle args=new Bundle();
        args.putString("orderId",orderId);

        dialog.setArguments(args);
        return dialog;
    }



    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the Dialog so that it applies to it.
        setStyle(STYLE_NORMAL, R.style.dimamount_4_dialog);
        setCancelable(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            //防止java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
            rootView = inflater.inflate(R.layout.dialog_cancel_service, container, false);
            // initViews runs only on this first inflation, so tag selections kept in the adapter
            // survive view recreation.
            initViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 强制横向全屏
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Gravity.BOTTOM anchors the sheet. The width is then set to the display width, while the
        // height already in the window attributes is kept.
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        int w = wm.getDefaultDisplay().getWidth();
        getDialog().getWindow().setLayout(w,getDialog().getWindow().getAttributes().height);
    }

    private void initViews(View rootView) {
        Bundle bundle=getArguments();
        // Without arguments nothing is wired, so the buttons, tag grid and text box stay inert.
        if (bundle == null) {
            return;
        }
        orderId=bundle.getString("orderId");
        orderType=bundle.getString("orderType");

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_commit).setOnClickListener(this);

        reasonList = rootView.findViewById(R.id.rv_cancel_reason_tag);

        reasonAdapter = new ReasonAdapter(defaultReasons());
        reasonList.setAdapter(reasonAdapter);

        final Paint tagPaint = new Paint();
        tagPaint.setTextSize(DensityUtil.dip2px(getContext(),14));

        final int padding= DensityUtil.dip2px(getContext(),30);
        final int maxSpanSizes = DeviceUtils.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 40);
        // The span count equals the usable width in pixels (screen width minus 40dp), so one span
        // stands for one pixel and a tag's span size can be its measured width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), maxSpanSizes);

        reasonList.setLayoutManager(layoutManager);

        // 每个标签占用的span数等于其文字宽度加内边距，最大为整行
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Worked example at density 3, where 14, 30 and 40 dp come to 42, 90 and 120 px: a
            // 1080 px screen gives 960 spans. A tag whose text measures 168 px gets 168 + 90 = 258
            // spans, so three such tags fit on a row (774), and a fourth would need 1032. Any tag
            // wider than 960 is clamped to a full row.
            @Override
            public int getSpanSize(int position) {
                String reason = reasonAdapter.getItem(position);
                int textWidth = (int) tagPaint.measureText(reason);
                int realWidth = textWidth + padding;
                return realWidth > maxSpanSizes ? maxSpanSizes : realWidth;
            }
        });

        final SpaceDecoration decoration = new SpaceDecoration(DensityUtil.dip2px(getContext(), 6), DensityUtil.dip2px(getContext(), 6), 0);
        decoration.setIncludeEdge(false);
        reasonList.addItemDecoration(decoration);

        reasonEdit = rootView.findViewById(R.id.et_reason);

        reasonAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Only taps on a tag's ll_reason container toggle it; convert registers that child
                // for clicks.
                if (id == R.id.ll_reason) {
                    reasonAdapter.toggleReason(reasonAdapter.getItem(position));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Cancel closes the sheet and then reports code 1. Nothing typed or selected is sent.
        if (id ==R.id.tv_cancel) {
            dismiss();
        if (listener != null) {
            listener.onButtonClick(this, 1);
        }
        } else if (id == R.id.tv_commit) {
            //提交
            submit();

        }
    }

    private void submit() {
        String reason = reasonEdit.getText().toString();
        int size = ListUtils.size(reasonAdapter.getSelectedReasons());
        // Submit is refused only when no tag is selected and the text is empty. Text made only of
        // spaces is not empty and passes.
        if (size == 0 &&  TextUtils.isEmpty(reason)) {
            ToastUtils.show(getContext(), "请输入取消服务原因");
            return;
        }
        // Joins the selected tags in tap order, then the typed text, with commas. Tapping 费用过高
        // then 计划变更 and typing "x" gives "费用过高,计划变更,x". With no tags the note is just the text,
        // and with no text it is just the tags.
        StringBuilder builder = new StringBuilder();
        if (ListUtils.size(reasonAdapter.getSelectedReasons()) > 0) {
            for (int i = 0; i < size; i++) {
                String s = reasonAdapter.getSelectedReasons().get(i);
                if (i == size -1) {
                    builder.append(s);
                } else {
                    builder.append(s);
                    builder.append(",");
                }
            }
        }
        if (!TextUtils.isEmpty(reason)) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(reason);
        }
        // The spinner goes up before the request and is dismissed in both callbacks.
        final LoadingDialog loading=LoadingDialog.newInstance();
        loading.show(getFragmentManager(),"loading");
        CancelServiceReasonReq req=new CancelServiceReasonReq();
        req.addParam("order_id",orderId);
        req.addParam("admin_note",builder.toString());
        req.targetUrl= ApiUrls.CHECKS_TO_CANCEL_URL;
        HttpHelper.getInstance().postAsync(getContext(), req, new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) throws Exception {
            loading.dismiss();
            // Only a non-null result closes the sheet, shows the server's msg and reports code 2;
            // a null result leaves the sheet open.
            if (result != null) {
                dismiss();
                ToastUtils.show(getContext(),result.msg);
                if (listener != null) {
                    listener.onButtonClick(CancelServiceDialog.this,2);

                }
            }
            }

            @Override
            public void onError(int code, Object errorJson) {
                // On error only the spinner is closed. The sheet stays open with the user's input,
                // so commit can be tried again.
                loading.dismiss();

            }
        });

    }

    /**
     * The three preset tags, in display order; a new list is built on each call.
     */
    private ArrayList<String> defaultReasons() {
        ArrayList<String> reasons = new ArrayList<>();
        reasons.add("计划变更");
        reasons.add("费用过高");
        reasons.add("其它原因");
        return reasons;
    }

    /**
     * Shows the preset reasons as toggleable tags. The selected strings, kept in tap order, drive
     * both the tag backgrounds in convert and the note built by submit.
     */
    private class ReasonAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        /**
         * Null until the first toggleReason call, which is why the readers go through
         * ListUtils.size and isReasonSelected first checks for no selection.
         */
        private ArrayList<String> selectedReasons;

        public ReasonAdapter(@Nullable List<String> data) {
            super(R.layout.item_cancel_service_reason, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String reason) {
            // Selected tags get bg_01ccd4_12dp and the others get bg_b0b0b0_12dp.
            // addOnClickListener sends taps on ll_reason to the adapter's item-child click
            // listener.
            helper.setText(R.id.tv_reason, reason)
                    .setBackgroundRes(R.id.ll_reason, isReasonSelected(reason) ? R.drawable.bg_01ccd4_12dp : R.drawable.bg_b0b0b0_12dp)
                    .addOnClickListener(R.id.ll_reason);
        }

        public ArrayList<String> getSelectedReasons() {
            return selectedReasons;
        }

        public void toggleReason(String reason) {
            if (selectedReasons == null) {
                selectedReasons = new ArrayList<>();
            }
            // Tags are matched by string equality, so a second tap removes a tag; selecting it
            // again puts it at the end of the order.
            int index = selectedReasons.indexOf(reason);
            if (index >= 0) {
                selectedReasons.remove(index);
            } else {
                selectedReasons.add(reason);
            }
            // Rebinds every row so that the toggled tag's background is redrawn.
            notifyDataSetChanged();
        }

        private boolean isReasonSelected(String reason) {
            if (ListUtils.size(selectedReasons) == 0) {
                return false;
            }
            return selectedReasons.indexOf(reason) >= 0;
        }
    }
}
