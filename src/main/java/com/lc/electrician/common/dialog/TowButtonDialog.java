/*
 * Two-button confirm dialog. A factory packs the title, message and optional button labels into
 * the arguments Bundle. The view is inflated once and filled from those arguments. A click
 * dismisses the dialog and reports button 1 or 2 to the listener given to setListener. Empty or
 * absent strings leave the layout's own text in place.
 */
package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lc.baselib.base.DialogFragment;
import com.lc.electrician.R;

public class TowButtonDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Builds the dialog without button labels, so both buttons keep the layout's default text.
     */
    public static TowButtonDialog newInstance(String title, String content) {
        TowButtonDialog dlg = new TowButtonDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        dlg.setArguments(args);
        return dlg;
    }

    private View rootView;
    /**
     * Same as the two-argument factory, but also stores labels for the first and second button.
     */
    public static TowButtonDialog newInstance(String title, String content, String button1, String button2) {
        TowButtonDialog dlg = new TowButtonDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("button1", button1);
        args.putString("button2", button2);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * Optional; when null, clicks still dismiss the dialog but no one is told.
     */
    private DialogButtonListener listener;
    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set here, before super.onCreateDialog builds the dialog instance.
        setStyle(STYLE_NO_TITLE, R.style.up_dialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls. On a later call the cached view is detached from its old
        // parent, since a view can have only one parent, and is returned without being bound
        // again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.dialog_tow_button, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    private void bindViews(View view) {
        Bundle args = getArguments();
        // With no arguments, dismiss() is called and no text or click handler is bound.
        if (args == null) {
            dismiss();
            return;
        }
        TextView title = view.findViewById(R.id.dialog_title);
        TextView content = view.findViewById(R.id.dialog_content);
        TextView button1 = view.findViewById(R.id.dialog_button1);
        TextView button2 = view.findViewById(R.id.dialog_button2);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        // These keys match the ones the factories write; the two-argument factory never writes the
        // button keys, so those two reads give null.
        String titleStr = args.getString("title");
        String contentStr = args.getString("content");
        String button1Str = args.getString("button1");
        String button2Str = args.getString("button2");

        if (!TextUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
        }
        if (!TextUtils.isEmpty(contentStr)) {
            content.setText(contentStr);
        }
        if (!TextUtils.isEmpty(button1Str)) {
            button1.setText(button1Str);
        }
        if (!TextUtils.isEmpty(button2Str)) {
            button2.setText(button2Str);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // dismiss() runs before the listener is told which button was pressed.
        dismiss();
        // Button 1 is the first button and button 2 the second; any other view id reaches here
        // after the dismiss and is ignored.
        if (id == R.id.dialog_button1) {
            if (listener != null) {
                listener.onButtonClick(this, 1);
            }
        } else if (id == R.id.dialog_button2) {
            if (listener != null) {
                listener.onButtonClick(this, 2);
            }
        }
    }
}
