/*
 * Drives the SMS code step: when it opens it sends a code to the phone passed in the arguments,
 * and shows a 60-second countdown that hides the resend button until it ends. When the pin view
 * reports a finished code and the "forgetPwd" flag is set, it opens PwdSetOrReSetFrg with the
 * phone and code under request code 1000. A RESULT_OK coming back for that request is passed on to
 * the host activity, which is then closed. sendCode, startCountDown and onDestroy share the one
 * countDownTimer field.
 */
package com.lc.electrician.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ActivityStarter;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.report.SmsCodeSender;
import com.lc.electrician.common.report.ToastUtil;
import com.lc.electrician.common.widget.PinEntryEditText;

public class LoginInputCodeFrg extends AppBaseFrg {
    private PinEntryEditText pinEntryView;
    private Button getCodeButton;
    private String phone;
    private TextView codeTipView;
    /**
     * The timer runs for 60 000 ms and ticks every 1 000 ms, so the tip counts down about once a
     * second.
     */
    private final int countDownMillis = 60 * 1000;
    private final int tickIntervalMillis = 1000;
    private CountDownTimer countDownTimer;
    private boolean forgetPwd;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleWithBack("", true);
        // With no argument bean the method returns before any view is bound or listener set, and
        // no code is sent.
        BundleParamsBean bean = BundleParamsBean.getParamsBean(getArguments());
        if (bean == null) {
            return;
        }
        phone = bean.getStrParam("phone");
        forgetPwd = bean.getBooleanParam("forgetPwd", false);
        TextView phoneView = findView(R.id.tv_code_to_phone);
        phoneView.setText(Html.fromHtml(getString(R.string.login_input_code_tip, phone)));
        pinEntryView = findView(R.id.txt_pin_entry);
        pinEntryView.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                // The callback acts only in the forget-password flow; otherwise the entered code
                // is ignored here.
                if (forgetPwd) {
                    final BundleParamsBean bean = new BundleParamsBean();
                    bean.addParam("phone", phone);
                    bean.addParam("code", str.toString());
                    // The request code 1000 must match the check in onActivityResult, or the
                    // password screen's success will not close this screen.
                    ActivityStarter.startFragmentForResult(LoginInputCodeFrg.this, PwdSetOrReSetFrg.class, bean, 1000);
                }
            }
        });
        codeTipView = findView(R.id.tv_get_code_tip);
        getCodeButton = findView(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
        // A code goes out as soon as the view is set up, using the phone read just above.
        sendCode();
    }

    private void sendCode() {
        SmsCodeSender.sendSmsCode(context, phone, "", new SmsCodeSender.SmsCodeListener() {

            @Override
            public void onStart() {
                showState(errorState);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onResult(BaseResult res) {
                // The countdown starts only on a non-null result, so a null result leaves the
                // resend button showing.
                if (res != null){
                    ToastUtil.showToast(res.msg);
                    startCountDown();
                }

            }
        });
    }

    /**
     * Each call builds a new timer and swaps the tip and the button, so the button cannot be
     * pressed again until onFinish shows it once more.
     */
    private void startCountDown() {
        codeTipView.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.GONE);
        countDownTimer = new CountDownTimer(countDownMillis, tickIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is cut to whole seconds by integer division, e.g. 42 500 ms
                // left shows 42.
                codeTipView.setText(context.getString(R.string.sms_code_sending, "" + millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the timer ends the tip is hidden and the button returns, which lets the
                // user ask for a new code.
                codeTipView.setVisibility(View.GONE);
                getCodeButton.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_login_input_code;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_get_code) {
            sendCode();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onDestroy() {
        // The last timer is cancelled so it does not keep ticking against views that are gone once
        // the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the password screen's success for request 1000 closes this screen; any other result
        // leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (getActivity() != null){
                getActivity().setResult(Activity.RESULT_OK);
            }
            finishActivity();
        }
    }
}
