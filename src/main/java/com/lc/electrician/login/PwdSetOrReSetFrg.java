/*
 * Sets a new password for the phone and SMS code passed in the arguments, which come from
 * LoginInputCodeFrg. The submit button is enabled only once the field holds at least 8 characters,
 * and an eye icon toggles the password between hidden and plain text. On a server result the
 * screen reports RESULT_OK to its activity and closes, so the code screen that opened it closes
 * too. For a user who is logged in, the new password is also saved in shared preferences.
 */
package com.lc.electrician.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.App;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.common.report.ToastUtil;
import com.lc.electrician.common.report.UserSession;

public class PwdSetOrReSetFrg extends AppBaseFrg {
    private ImageView eyeIcon;
    private EditText passwordEdit;
    private Button submitButton;
    public String phone;
    public String code;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleWithBack("", true);
        BundleParamsBean bean = BundleParamsBean.getParamsBean(getArguments());
        // With no arguments the method returns before views are bound, so phone and code stay null
        // and no clicks are wired.
        if (bean == null) {
            return;
        }
        phone = bean.getStrParam("phone");
        code = bean.getStrParam("code");
        eyeIcon = findView(R.id.iv_login_see);
        passwordEdit = findView(R.id.ev_login_password);
        submitButton = findView(R.id.btn_set);
        eyeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button follows the length on each edit, e.g. 7 characters keep it off and
                // the 8th turns it on; its state before the first edit comes from the layout.
                if (s.length() >= 8) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_pwd_set_or_reset;
    }

    @Override
    public void onClick(View view) {

        final int id = view.getId();
        if (id == R.id.btn_set) {
            submitPassword();
        }else if (id == R.id.iv_login_see) {
            // Any input type other than visible text is treated as hidden, so the first tap always
            // shows the password in plain text.
            if (passwordEdit.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeIcon.setImageResource(R.mipmap.icon_plaintext);
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeIcon.setImageResource(R.mipmap.icon_ciphertext);
            }
            // Setting the input type moves the cursor, so it is put back at the end of any text.
            String pwd = passwordEdit.getText().toString();
            if (!TextUtils.isEmpty(pwd)) {
                passwordEdit.setSelection(pwd.length());
            }
        } else {
            super.onClick(view);
        }
    }

    private void submitPassword() {
        // The text is read once into a final local, so the callback saves exactly the value that
        // was sent.
        final String newPassword = passwordEdit.getText().toString();
        showState(errorState);
        BaseReq baseReq = new BaseReq();
        baseReq.targetUrl = ApiUrls.FORGET_URL;
        baseReq.addParam("mobile", phone);
        baseReq.addParam("code", code);
        baseReq.addParam("newpass", newPassword);
        // The same value is sent as both password fields, so this screen has no second box to
        // confirm.
        baseReq.addParam("newpass2", newPassword);
        HttpHelper.getInstance().postAsync(context, baseReq, new ResponseCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult res) throws Exception {
                hideLoading();
                // A null result only hides the loading state, leaving the user on this screen.
                if (res != null) {
                    ToastUtil.showToast(res.msg);
                    if (getActivity() != null){
                        // RESULT_OK lets LoginInputCodeFrg see its request succeed and close as
                        // well.
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                    finishActivity();

                    // The password is saved only when a user is logged in; in the logged-out
                    // forget flow nothing is stored.
                    if (UserSession.getInstance().checkLogin(false)){//若是修改密码，则需要持久化保存
                        CommonSharedPrefs.getInstance().putString(App.getInstance(), "supk", newPassword);
                    }
                }
            }

            @Override
            public void onError(int type, Object tag) {
                // On error the screen only drops the loading state and stays open so the user can
                // submit again.
                hideLoading();
            }
        });
    }
}
