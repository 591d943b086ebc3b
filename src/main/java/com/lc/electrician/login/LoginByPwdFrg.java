/*
 * Password login form with a show/hide password toggle and links to registration and password
 * recovery. The login button is enabled only while both phone and password are non-empty, and each
 * field's watcher checks the other field. Submitting checks for empty input again, then the host
 * activity's privacy flag, then calls the session's password login. On success the phone and
 * password are saved under 'suak' and 'supk', push is registered, and the main screen replaces the
 * login activity.
 */
package com.lc.electrician.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.util.ToastUtils;
import com.lc.electrician.App;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.mine.ElectricianApplyFrg;

/**
 * 密码登录
 */

public class LoginByPwdFrg extends AppBaseFrg {

    private ImageView seePwdIcon;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private Button loginButton;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        seePwdIcon = findView(R.id.iv_login_see);
        phoneEdit = findView(R.id.ev_login_name);
        pwdEdit = findView(R.id.ev_login_password);
        loginButton = findView(R.id.btn_login);
        seePwdIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findView(R.id.tv_go_register).setOnClickListener(this);
        findView(R.id.tv_forget_pwd).setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }

                String pwd = pwdEdit.getText().toString();

                // Both fields must be non-empty: typing a phone while the password is blank keeps
                // the button disabled. The password watcher below makes the same check.
                if (s.length() > 0 && !TextUtils.isEmpty(pwd)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneEdit.getText().toString();
                if (s.length() > 0 && !TextUtils.isEmpty(phone)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        // Filled in from the last successful login. setText fires the watcher, which sizes the
        // text, but login stays disabled until a password is typed.
        String username = CommonSharedPrefs.getInstance().getSecureString(context, "suak", true);
        if (!TextUtils.isEmpty(username)) {
            phoneEdit.setText(username);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_login_see) {
            // Any input type other than visible-password counts as hidden, so the first tap
            // reveals the text.
            if (pwdEdit.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                seePwdIcon.setImageResource(R.mipmap.icon_plaintext);
            } else {
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                seePwdIcon.setImageResource(R.mipmap.icon_ciphertext);
            }
            // Puts the cursor back at the end of the text after the input type changes.
            String pwd = pwdEdit.getText().toString();
            if (!TextUtils.isEmpty(pwd)) {
                pwdEdit.setSelection(pwd.length());
            }
        } else if (id == R.id.btn_login) {
            String phone = phoneEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            // These checks catch a click that arrives while a field is empty.
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(context, R.string.login_name_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(context, R.string.login_passwrod_hint, Toast.LENGTH_SHORT).show();
                return;
            }
           login(phone, pwd);
        } else if (id == R.id.tv_go_register) {
            ActivityStarter.start(context, ElectricianApplyFrg.class);
        } else if (id == R.id.tv_forget_pwd) {
            ActivityStarter.start(context, ForgetPwdFrg.class);
        } else {
           super.onClick(v);
        }
    }

    private void login(String phone, String pwd) {
        // The agreement check runs after input validation, so empty fields are reported first.
        if (!LoginAct.privacyChecked) {
            ToastUtils.show(context, "请勾选同意后再进行登录");
            return;
        }
        UserSession.getInstance().loginWithPassword(phone, pwd, new UserSession.LoginCallback() {
            @Override
            public void onStart() {
                showState(errorState);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onLoginSuccess(UserInfo user) {
                // Saved only on success. 'suak' is the value both login fragments fill in on their
                // next creation.
                CommonSharedPrefs.getInstance().putString(App.getInstance(), "suak", phone);
                CommonSharedPrefs.getInstance().putString(App.getInstance(), "supk", pwd);
                UserSession.getInstance().registerPush();
                // Same exit as SMS login: the main screen is started, and the host activity is
                // finished if the fragment is still attached.
                startActivity(new Intent(context, MainV2Act.class));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(int code, Object data) {

            }
        });
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_login_by_pwd;
    }
}
