/*
 * Spinner dialog that other dialogs show around network calls. The style is set in onCreate,
 * onCreateDialog stops outside taps from closing it, and an optional static cancel listener is
 * attached once the activity is created.
 */
package com.lc.electrician.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lc.baselib.base.DialogFragment;
import com.lc.electrician.R;

public class LoadingDialog extends DialogFragment {

    /**
     * Static, so every LoadingDialog shares it. newInstance resets it to null, so each newly made
     * instance starts without one.
     */
    private static DialogInterface.OnCancelListener cancelListener;

    public static LoadingDialog newInstance(){
        cancelListener=null;
        return new LoadingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the Dialog is built, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.loading_style);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps don't close it. setCancelable is not called here, so the back key's
        // behaviour is left unchanged.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached here because getDialog() exists by now; when no listener is set, a cancel just
        // closes the spinner.
        if (cancelListener != null) {
            getDialog().setOnCancelListener(cancelListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
