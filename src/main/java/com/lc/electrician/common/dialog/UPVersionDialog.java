/*
 * Version-update prompt. newInstance puts the update text, the confirm label and the mandatory
 * flag into the arguments and keeps the listener on the instance. On the first view creation,
 * bindViews reads those arguments, fills the views, hides the close icon when the flag is 1 and
 * caps the height of the scrolling text. The confirm button reports index 1, and the close icon or
 * Back reports index 2, without the click handlers dismissing anything. The caller then drives the
 * download through setProgress, showDownloadFailed, hideProgress and showOkButton, which need the
 * view to exist already.
 */
package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.util.DensityUtil;
import com.lc.baselib.util.DeviceUtils;
import com.lc.electrician.R;
import com.lc.electrician.common.widget.VersionUpProgressBar;

/**
 * 应用版本更新
 */
public class UPVersionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Cap for the update text area, in dp; updateButtons converts it to pixels.
     */
    private static int maxContentHeight = 180;
    //按钮文字
    private String yesText;
    //按钮监听器
    public DialogButtonListener listener;

    /**
     * Attached to the dialog in onActivityCreated, so it must be set before then to take effect.
     */
    public DialogInterface.OnCancelListener cancelListener;

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    private boolean cancelable = true;

    //是否强制更新，1 时隐藏关闭按钮
    private int mandatory;

    public static final UPVersionDialog newInstance(
        String upContent, String yesText, int mandatory, DialogButtonListener listener) {

        UPVersionDialog dialog = new UPVersionDialog();
        Bundle arguments = new Bundle();
        //提示信息
        arguments.putString("content", upContent);
        arguments.putInt("is_mandatory", mandatory);
        arguments.putString("yes", yesText);

        // The listener lives only in this field, not in the arguments Bundle.
        dialog.listener = listener;

        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        // A custom Dialog subclass, so the Back key can be routed to the listener instead of
        // causing a plain cancel.
        return new BackPressDialog(getActivity(), getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists. The window fills the screen width, wraps
        // its content height and is centred, and the decor padding is cleared so the width reaches
        // the screen edges.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        //设置居中
        params.gravity = Gravity.CENTER;
        // 设置宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //消除边距
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getDialog().getWindow().setAttributes(params);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in TowButtonDialog, a cached view is detached from its old parent and reused without
        // being bound again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_up_version, container, false);

            bindViews(rootView);
        }
        return rootView;
    }

    private String content;
    private TextView contentView;
    private ScrollView scrollView;
    private Button okButton;
    private VersionUpProgressBar progressBar;
    private ImageView closeButton;

    private void bindViews(View contentView) {
        Bundle bundle = getArguments();
        // Without arguments nothing is bound, and every view field stays null.
        if (bundle == null) {
            return;
        }
        content = bundle.getString("content");
        yesText = bundle.getString("yes");
        // A missing flag defaults to 0, which shows the close icon.
        mandatory = bundle.getInt("is_mandatory", 0);

        scrollView = contentView.findViewById(R.id.sv_show_content);
        //提示内容
        this.contentView = contentView.findViewById(R.id.tv_up_content);
        //确定按钮
        this.okButton = contentView.findViewById(R.id.btn_dialog_ok);

        this.closeButton = contentView.findViewById(R.id.iv_close_dialog);
        this.progressBar = contentView.findViewById(R.id.my_progress_bar);

        this.closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        updateButtons(yesText, content, mandatory);
    }

    private void updateButtons(String yesText, String content, int mandatory) {

        //确定按钮文本
        if (!TextUtils.isEmpty(yesText)) {
            okButton.setText(yesText);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        // Only the exact value 1 hides the close icon; any other value shows it.
        if (mandatory == 1) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        ViewGroup.MarginLayoutParams scrollLayoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        // 按屏幕可用宽度测量内容高度，限制在最大高度以内
        int width = View.MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(getContext())
            - rootView.getPaddingLeft() - rootView.getPaddingRight()
            - scrollLayoutParams.leftMargin - scrollLayoutParams.rightMargin,
            View.MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets the scroll view measure the full height of its text at the
        // fixed width.
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        scrollView.measure(width, height);
        // Example: if 180dp converts to 540px, text measuring 300px gives a 300px box, while text
        // measuring 900px is capped at 540px and scrolls.
        int maxPixel = Math.min(DensityUtil.dip2px(getContext(), maxContentHeight), scrollView.getMeasuredHeight());
        // A zero measurement, such as for empty text, leaves the layout height as declared.
        if (maxPixel > 0) {
            scrollLayoutParams.height = maxPixel;
            scrollView.requestLayout();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Touching outside the dialog never cancels it.
        getDialog().setCanceledOnTouchOutside(false);
        if (cancelListener != null) {
            getDialog().setOnCancelListener(cancelListener);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unlike TowButtonDialog, clicks here do not dismiss; the listener decides what happens
        // next.
        if (id == R.id.btn_dialog_ok) {//确定
            if (listener != null) {
                listener.onButtonClick(this, 1);
            }
        } else if (id == R.id.iv_close_dialog) {
            if (listener != null) {
                listener.onButtonClick(this, 2);
            }
        }
    }

    /**
     * Values outside 0..100 are ignored. Each accepted value hides the confirm button and shows
     * the bar at that percentage; for example, 45 shows the bar at 45.
     */
    public void setProgress(int pro) {
        if (pro < 0 || pro > 100) {
            return;
        }
        okButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(pro);
    }

    /**
     * Shows the confirm button again with new text; empty text is ignored, and the progress bar
     * stays visible until hideProgress is called.
     */
    public void showOkButton(String btnText) {
        if (TextUtils.isEmpty(btnText)) {
            return;
        }
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(btnText);
    }

    /**
     * Hands the failure state to the progress bar, which stays visible until hideProgress.
     */
    public void showDownloadFailed() {
        progressBar.setDownloadFailed();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * An inner, non-static class, so it can reach the fragment's listener and its dismiss.
     */
    class BackPressDialog extends Dialog {
        public BackPressDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            // Back acts as the close button: the listener gets button 2, then the fragment's
            // dismiss(). The dialog is not cancelled, so the cancel listener does not run again.
            if (listener != null) {
                listener.onButtonClick(UPVersionDialog.this, 2);
            }
            UPVersionDialog.this.dismiss();
        }
    }
}
