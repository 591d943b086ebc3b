/*
 * Adds a loading dialog and a started-activity count to the shared base activity. The dialog is
 * tracked in one field that is non-null while it is up, so showing twice creates one dialog and
 * hiding resets the field. onStart and onStop keep the count in step, so it stays above zero while
 * any subclass is between the two.
 */
package com.lc.electrician.common.base;

import com.lc.baselib.base.BaseFragAct;
import com.lc.electrician.common.dialog.LoadingDialog;
import com.lc.electrician.common.report.ActiveCounter;

/**
 * Base activity of the app. showState(errorState) is the "busy" call before a request: it shows
 * the loading dialog, and hideLoading dismisses it. Started activities are counted in
 * ActiveCounter, which the push receiver reads.
 */
public abstract class AppBaseAct extends BaseFragAct {
    private LoadingDialog loadingDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop. When switching between two activities, the new one
        // starts before the old one stops, so the count does not drop to zero.
        ActiveCounter.getInstance().count++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActiveCounter.getInstance().count--;
    }

    @Override
    public void showState(int state) {
        if (state == errorState) {
            showLoadingDialog(state);
        } else {
            super.showState(state);
        }
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
        super.hideLoading();
    }

    /**
     * Shows the loading dialog once; a second call while it is up does nothing.
     */
    public void showLoadingDialog(int type) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
            loadingDialog.showDialog(getSupportFragmentManager(), "loading");
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            // Cleared so that the next show builds a fresh dialog.
            loadingDialog = null;
        }
    }
}
