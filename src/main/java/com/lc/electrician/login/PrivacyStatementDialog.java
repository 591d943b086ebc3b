/*
 * Shows a privacy notice dialog that cannot be cancelled, whose text has clickable links on the
 * first "《服务协议》" and "《隐私政策》" in the notice string. The caller gets the user's choice through the
 * listener given to newInstance: 0 for disagree, 1 for agree. The inflated view is kept and reused
 * when the dialog's view is rebuilt.
 */
package com.lc.electrician.login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.media.adapter.PhotoGridAdapter;
import com.lc.electrician.R;
import com.lc.electrician.common.report.AgreementLinkSpan;

/**
 * APP隐私政策对话框
 */
public class PrivacyStatementDialog extends DialogFragment implements View.OnClickListener {
    private TextView contentView;
    private Button agreeButton;
    private Button disagreeButton;
    private View rootView;
    public PhotoGridAdapter.OnPhotoSelectListener listener;

    /**
     * The listener is set on a public field rather than saved in arguments, so a dialog rebuilt by
     * the system has none and its clicks report nothing.
     */
    public final static PrivacyStatementDialog newInstance(PhotoGridAdapter.OnPhotoSelectListener listener){
        PrivacyStatementDialog dialog = new PrivacyStatementDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        // With cancel turned off, back and outside taps do nothing, so the dialog closes only
        // through the agree button.
        setCancelable(false);

        return super.onCreateDialog(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // A reused root view must be taken out of its old parent first, because a view can be
        // attached to only one parent at a time.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }else {
            rootView = inflater.inflate(R.layout.dialog_privacy_statement, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        contentView = rootView.findViewById(R.id.dialog_content);
        agreeButton = rootView.findViewById(R.id.dialog_agree);
        disagreeButton = rootView.findViewById(R.id.dialog_no_agree);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The spans are rebuilt from the string resource each time the dialog resumes, so they
        // never pile up on old text.
        String rawText = getString(R.string.privacy_statement_tip);
        SpannableString linkSpan = new SpannableString(rawText);
        applyLinkSpan(0, linkSpan, "《服务协议》");
        applyLinkSpan(0, linkSpan, "《隐私政策》");
        contentView.setText(linkSpan);
        // Without a link movement method the text view does not send taps to the clickable spans.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the first match at or after start gets a span; if the text is missing nothing is
     * marked, e.g. a string without "《隐私政策》" keeps only the service link.
     */
    private void applyLinkSpan(int start, SpannableString linkSpan, String text) {
        int startIndex = linkSpan.toString().indexOf(text, start);//开始的位置
        if (startIndex >= 0) {//搜索到
            int indexAdd = startIndex + text.length();
            linkSpan.setSpan(new AgreementLinkSpan(getContext(), text, R.color.color_01ccd4),
                    startIndex, indexAdd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Disagree tells the listener 0 but leaves the dialog open, so the caller decides what
        // happens next.
        if (id == R.id.dialog_no_agree) {
            if (listener != null){
                listener.onSelect(0);
            }
        } else if (id == R.id.dialog_agree) {
            // The dialog is dismissed before the listener hears 1, so the listener runs with the
            // dialog already going away.
            dismiss();
            if (listener != null){
                listener.onSelect(1);
            }

        }
    }
}
