/*
 * First step of password recovery: it collects the phone number and passes it, with a forgetPwd
 * flag, to the verification-code fragment. A phone number passed in the arguments is shown locked,
 * and Next is enabled at once; otherwise the Next button follows the input length. When the code
 * step returns RESULT_OK for request 1000, this screen closes as well.
 */
package com.lc.electrician.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ActivityStarter;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseFrg;

/**
 * 找回密码
 */

public class ForgetPwdFrg extends AppBaseFrg {
    private EditText phoneInput;
    private Button nextButton;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleWithBack("", true);
        phoneInput = findView(R.id.ev_login_name);
        nextButton = findView(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        BundleParamsBean paramsBean = BundleParamsBean.getParamsBean(getArguments());
        String phone = "";
        // With no usable arguments the phone stays empty, and the editable path below is used.
        if (paramsBean != null) {
            phone = paramsBean.getStrParam("phone");
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            // A prefilled number cannot be edited. The 20 dip size matches what the watcher uses
            // for non-empty text.
            phoneInput.setEnabled(false);
            nextButton.setEnabled(true);
            phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        } else {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The empty field uses the smaller 12 dip size and grows to 20 dip as soon as
                    // it holds text.
                    if (s.length() > 0) {
                        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    } else {
                        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    }
                    // More than 10 characters enables Next, e.g. an 11-digit number; 10 or fewer
                    // keeps it disabled.
                    if (s.length() > 10) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next_step) {
            String phone = phoneInput.getText().toString();
            BundleParamsBean bundle = new BundleParamsBean();
            bundle.addParam("forgetPwd", true);
            bundle.addParam("phone", phone);
            // Request code 1000 is the one matched in onActivityResult.
            ActivityStarter.startFragmentForResult(this, LoginInputCodeFrg.class, bundle, 1000);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the code step closes this screen; any other result leaves
        // the user here to edit the number.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            finishActivity();
        }
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_forget_pwd;
    }
}
