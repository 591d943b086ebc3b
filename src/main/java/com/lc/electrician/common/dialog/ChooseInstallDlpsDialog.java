/*
 * No-title dialog offering four install options: tv_dlps_pvc, tv_dlps_dxg, tv_dlps_qiaojia and
 * tv_dlps_other. initViews makes this class the click listener of all four. onClick closes the
 * dialog and reports codes 1 to 4, in that order, through the DialogButtonListener given to
 * setListener. With no listener set, a tap only closes it.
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

public class ChooseInstallDlpsDialog extends DialogFragment implements View.OnClickListener {


    private View rootView;
    /**
     * Set through setListener after newInstance; while it is null, choices are not reported.
     */
    private DialogButtonListener listener;


    public static ChooseInstallDlpsDialog newInstance() {
        return new ChooseInstallDlpsDialog();
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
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
            rootView = inflater.inflate(R.layout.dialog_choose_install_dlps, container, false);
            // Runs only when the view is first inflated, so each option gets its listener once.
            initViews(rootView);
        }


        return rootView;
    }


    private void initViews(View rootView) {
        rootView.findViewById(R.id.tv_dlps_pvc).setOnClickListener(this);
        rootView.findViewById(R.id.tv_dlps_dxg).setOnClickListener(this);
        rootView.findViewById(R.id.tv_dlps_qiaojia).setOnClickListener(this);
        rootView.findViewById(R.id.tv_dlps_other).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // dismiss() runs for any click, even one from a view id that reports no code.
        dismiss();
        // Each code follows the order in which initViews registers the views: pvc 1, dxg 2,
        // qiaojia 3, other 4. Adding an option means extending both places.
        if (id == R.id.tv_dlps_pvc) {
            if (listener != null) {
                listener.onButtonClick(this, 1);
            }
        } else if (id == R.id.tv_dlps_dxg) {
            if (listener != null) {
                listener.onButtonClick(this, 2);
            }
        } else if (id == R.id.tv_dlps_qiaojia) {
            if (listener != null) {
                listener.onButtonClick(this, 3);
            }
        } else if (id == R.id.tv_dlps_other) {
            if (listener != null) {
                listener.onButtonClick(this, 4);
            }
        }
    }

}
