/*
 * Reuses a single Toast built on the application context, so each new message replaces the text of
 * the one on screen.
 */
package com.lc.electrician.common.report;

import android.annotation.SuppressLint;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.lc.electrician.App;

public class ToastUtil {
    private static Toast toast;

    public static void showToastRes(@StringRes int stringRes) {
        showToast(App.getInstance().getResources().getText(stringRes).toString());
    }

    @SuppressLint("ShowToast")
    public static void showToast(String msg) {
        // The first call creates the Toast; later calls only change its text before show.
        if (toast == null) {
            toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }

        toast.show();
    }
}
