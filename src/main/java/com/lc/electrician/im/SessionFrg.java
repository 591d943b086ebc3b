/*
 * Session page fragment that only supplies its layout and turns off the base class's title bar.
 */
package com.lc.electrician.im;

import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseFrg;

public class SessionFrg extends AppBaseFrg {

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_im_session_page;
    }
}
