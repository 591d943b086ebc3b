/*
 * Singleton preferences store under the name share_common, extending EncryptedPrefs; the key it
 * hands to the base class comes from a string resource.
 */
package com.lc.electrician.common.report;

import android.text.TextUtils;

import com.lc.baselib.base.EncryptedPrefs;
import com.lc.electrician.App;
import com.lc.electrician.R;

public class CommonSharedPrefs extends EncryptedPrefs {
    private static CommonSharedPrefs instance;
    private String prefsName = "";

    public static CommonSharedPrefs getInstance() {
        if (instance == null) {
            instance = new CommonSharedPrefs();
        }
        return instance;
    }

    @Override
    protected String getKey() {
        // Read from resources on first use, then cached once it is non-empty.
        if (TextUtils.isEmpty(prefsName)) {
            prefsName = App.getInstance().getString(R.string.s_d_k);
        }
        return prefsName;
    }
    @Override
    public String getPrefsName() {
        return "share_common";
    }
}
