/*
 * Keeps one Toast and only swaps its text, so rapid calls update the message instead of queueing
 * new toasts.
 */
package com.lc.baselib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    // 在连续多次点击按钮时，Toast内容能正常更新
    @SuppressLint("ShowToast")
    public static void show(Context context, String msg) {
        if (toast == null) {
           // The application context keeps the cached toast from holding an activity.
           toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
           toast.setText(msg);
        }
        toast.show();
    }

}
