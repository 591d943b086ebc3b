/*
 * Callback that receives the dialog and the index of the button that was pressed.
 */
package com.lc.electrician.common.dialog;

import com.lc.baselib.base.DialogFragment;

public interface DialogButtonListener {
    void onButtonClick(DialogFragment dialogFragment, int buttonIndex);
}
