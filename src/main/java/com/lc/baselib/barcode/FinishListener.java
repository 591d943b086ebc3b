/*
 * Both dialog callbacks end in finishActivity, so one instance serves as button and cancel
 * listener and the dialog closes its activity either way. The button index is ignored.
 */
package com.lc.baselib.barcode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the given activity when a dialog is clicked or cancelled.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activity;

    public FinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        finishActivity();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        finishActivity();
    }

    private void finishActivity() {
        activity.finish();
    }
}
