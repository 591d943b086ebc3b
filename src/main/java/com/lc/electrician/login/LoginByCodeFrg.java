/*
 * SMS-code login form. The get-code button appears once the phone field holds more than 10
 * characters, and a sent code starts a 60-second countdown on that button. Login is enabled only
 * when the phone and code pass length checks. A login request also requires the host activity's
 * privacy flag. On success the phone is saved under 'suak', push registration runs, and the main
 * screen replaces the login activity. The last saved phone is filled in on creation.
 */
package com.lc.electrician.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lc.baselib.net.bean.BaseResult;
import com.lc.electrician.App;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.common.report.SmsCodeSender;
import com.lc.electrician.common.report.ToastUtil;
import com.lc.electrician.common.report.UserSession;

public class LoginByCodeFrg extends AppBaseFrg {
    private Button getCodeButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button loginButton;
    /**
     * At most one timer runs: startCountDown cancels the previous timer and onDestroy cancels the
     * last one.
     */
    private CountDownTimer countDownTimer;
    /**
     * 60 000 ms in total with 1000 ms ticks, so the label counts down from about 60 to 1.
     */
    private int countDownMillis = 60 * 1000;
    private int intervalMillis = 1000;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getCodeButton = findView(R.id.btn_get_code);
        phoneEdit = findView(R.id.ev_login_name);
        codeEdit = findView(R.id.ev_login_code);
        getCodeButton.setOnClickListener(this);
        loginButton = findView(R.id.btn_login);
        loginButton.setOnClickListener(this);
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
                // More than 10 characters shows the get-code button, e.g. at 11 digits. Deleting
                // back to 10 hides it again, even during a countdown, until onFinish shows it.
                if (s.length() > 10) {
                    getCodeButton.setVisibility(View.VISIBLE);
                } else {
                    getCodeButton.setVisibility(View.GONE);
                }
                // Login eligibility depends on both fields, so it is checked again after every
                // phone change.
                updateLoginButtonState();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });
        // A non-empty saved phone fills the field. setText fires the watcher above, which sizes
        // the text and shows the button.
        String username = CommonSharedPrefs.getInstance().getSecureString(context, "suak", true);
        if (!TextUtils.isEmpty(username)) {
            phoneEdit.setText(username);
            getCodeButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            // Static flag kept by LoginAct's checkbox; without agreement no login request is sent.
            if (!LoginAct.privacyChecked) {
                ToastUtil.showToast("请勾选同意后再进行登录");
                return;
            }
            final String username = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToastRes(R.string.login_input_code);
            }
            UserSession.getInstance().loginWithSms(username, code, new UserSession.LoginCallback() {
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
                    // The phone is stored only on success, so the next login screen fills in a
                    // number that logged in.
                    CommonSharedPrefs.getInstance().putString(App.getInstance(), "suak", username);
                    UserSession.getInstance().registerPush();
                    // The main screen is started and the host activity finished, so Back does not
                    // return to login. getActivity is null once the fragment is detached.
                    startActivity(new Intent(context, MainV2Act.class));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onError(int code, Object data) {

                }
            });
        } else if (id == R.id.btn_get_code) {
            final String username = phoneEdit.getText().toString();
            // Requests a code for the typed phone with type 'user'. The countdown starts only on a
            // non-null result, so a failed request leaves the button usable.
            SmsCodeSender.sendSmsCode(context, username, "user", new SmsCodeSender.SmsCodeListener() {
                @Override
                public void onStart() {
                    showState(errorState);
                }

                @Override
                public void onFinish() {
                    hideLoading();
                }

                @Override
                public void onResult(BaseResult bean) {
                    if (bean != null) {
                        ToastUtil.showToastRes(R.string.sms_confirm_send);
                        startCountDown();
                    }
                }
            });
        } else {
           super.onClick(v);
        }
    }

    private void updateLoginButtonState() {
        String phone = phoneEdit.getText().toString();
        String verificationCode = codeEdit.getText().toString();

        // The phone needs at least 11 characters and the code at least 4. Example: an 11-digit
        // phone with a 3-digit code stays disabled; a 4-digit code enables login.
        if (TextUtils.isEmpty(phone) || phone.length() < 11 ||
            TextUtils.isEmpty(verificationCode) || verificationCode.length() <= 3) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void startCountDown() {
        // Stop a countdown already running so only one timer drives the button
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Disabled during the countdown so repeated taps cannot request more codes; onFinish
        // restores the enabled state, colour, label and visibility.
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.color_ffffff));
        countDownTimer = new CountDownTimer(countDownMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left are truncated, so 59 400 ms shows 59.
                getCodeButton.setText(context.getString(R.string.sms_code_sending_v2, millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.color_01ccd4));
                getCodeButton.setText(R.string.to_get_code);
                getCodeButton.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // Cancelled before teardown so the timer stops updating the button of a destroyed view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_login_by_code;
    }
}
