package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.electrician.R;

/**
 * Notice with two buttons: dialog_see_order reports code 1 and dialog_i_know code 0.
 */
public class GetOrderSucDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private DialogButtonListener listener;

    public static GetOrderSucDialog newInstance() {
        return new GetOrderSucDialog();
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        setCancelable(false);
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
            rootView = inflater.inflate(R.layout.dialog_get_order_suc, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
            rootView.findViewById(R.id.dialog_i_know).setOnClickListener(this);
            rootView.findViewById(R.id.dialog_see_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // dismiss() runs for both buttons before the listener is told which one was pressed.
        dismiss();
        if (id == R.id.dialog_see_order) {
            if (listener != null) {
                //去订单列表
                listener.onButtonClick(this, 1);

            }
        } else if (listener != null) {
            listener.onButtonClick(this, 0);
        }
    }
}
