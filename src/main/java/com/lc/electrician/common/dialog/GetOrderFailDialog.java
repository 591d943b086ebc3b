/*
 * One-button notice dialog that cannot be cancelled. The user has to press dialog_i_know, which
 * closes the dialog and reports code 0 to the DialogButtonListener set with setListener.
 */
package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.electrician.R;

public class GetOrderFailDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private DialogButtonListener listener;

    public static GetOrderFailDialog newInstance() {
        return new GetOrderFailDialog();
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        // The back key and outside taps won't close it, so the dialog_i_know button is the way out
        // offered here.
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
            rootView = inflater.inflate(R.layout.dialog_get_order_fail, container, false);
            // initViews runs only on first inflation, so the button's listener is attached once.
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.dialog_i_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // dialog_i_know is the only view wired to this handler, so no id check is needed. Code 0
        // is reported after the dismiss.
        dismiss();
        if (listener != null) {
            listener.onButtonClick(this, 0);
        }
    }
}
