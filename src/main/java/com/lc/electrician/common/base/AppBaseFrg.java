/*
 * Fragment counterpart of the app's base activity: it holds its own loading dialog in the child
 * fragment manager, shows it for errorState and dismisses it in hideLoading, and gives subclasses
 * an empty initView.
 */
package com.lc.electrician.common.base;

import android.os.Bundle;

import com.lc.baselib.base.BaseFrg;
import com.lc.electrician.common.dialog.LoadingDialog;

/**
 * Base fragment of the app. initView is optional for subclasses. showState(errorState) shows the
 * loading dialog and hideLoading dismisses it, as in AppBaseAct.
 */
public abstract class AppBaseFrg extends BaseFrg {
    private LoadingDialog loadingDialog;

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    /**
     * Finishes the host activity, if the fragment is still attached to one.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showState(int state) {
        if (state == errorState) {
            // The child fragment manager is only usable while the fragment is attached, so a
            // detached fragment shows no dialog.
            if (loadingDialog == null && isAdded()) {
                loadingDialog = LoadingDialog.newInstance();
                loadingDialog.showDialog(getChildFragmentManager(), "loading");
            }
        } else {
            super.showState(state);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            // Reset so that a later showState builds a new dialog.
            loadingDialog = null;
        }
        super.hideLoading();
    }
}
