/*
 * Wraps show and dismiss so that a second show of an added instance is ignored, and a call made
 * after the host saved its state falls back to a state-loss commit instead of crashing.
 */
package com.lc.baselib.base;

import androidx.fragment.app.FragmentManager;

/**
 * Base for the app's dialogs: androidx DialogFragment with a show and dismiss that do not fail
 * after the host's state was saved.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Shows the dialog under tag; does nothing while it is already added, so one instance can be
     * shown again after it was dismissed.
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (manager == null || isAdded()) {
            return;
        }
        try {
            show(manager, tag);
        } catch (IllegalStateException e) {
            // show commits normally and throws once state is saved, so the same fragment is added
            // again allowing state loss.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    public void dismissDialog() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
