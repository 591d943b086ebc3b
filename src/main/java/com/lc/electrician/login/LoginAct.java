/*
 * Login host screen that switches between password and SMS-code login fragments in one container,
 * labels the current mode, and shows the agreement text with clickable links. The privacy checkbox
 * state is copied into a static field that both fragments read before sending a login request. A
 * layout-change listener on the scroll view treats a height change larger than a third of the
 * screen as the soft keyboard opening or closing. It then scrolls to the bottom and records the
 * keyboard offset, which onStop uses to decide whether to hide the keyboard. Every resume runs an
 * update check.
 */
package com.lc.electrician.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.report.AgreementLinkSpan;
import com.lc.electrician.common.report.AppUpdater;

public class LoginAct extends AppBaseAct {

    private TextView loginTypeLabel;
    private TextView switchTypeText;
    private CheckBox privacyCheckBox;
    /**
     * Current mode; it starts as password login and is flipped by the switch link.
     */
    private boolean isPwdLogin = true;

    /**
     * Whether the privacy agreement checkbox is checked; read by the login fragments.
     */
    public static boolean privacyChecked = false;

    private ScrollView scrollView;
    private int screenHeight = 0;// 屏幕高度
    private int keyboardThreshold = 0;// 判断键盘是否弹出的阈值
    /**
     * Height taken from the scroll view when the keyboard last appeared, or 0 after it was
     * dismissed.
     */
    private int keyboardOffset;

    @Override
    public int getLayoutId() {
        // Keeps the keyboard from opening by itself when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return R.layout.act_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // A height change above a third of the screen counts as the keyboard; on a 1920 px screen
        // the threshold is 640 px.
        keyboardThreshold = screenHeight / 3;

        scrollView = findViewById(R.id.scrollview);
        // Returning true consumes every touch, so the user cannot scroll this view; only the
        // smoothScrollTo calls move it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return true;
            }
        });
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                              int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero bottoms are skipped so the first layout pass is not mistaken for a
                // keyboard. Example: bottom going from 1800 to 1000 is an 800 px shrink, above
                // 640, and is recorded as keyboardOffset 800.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
                    // Scroll to bottom when keyboard pushes content up
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Posting with zero delay runs the scroll after this layout pass. A
                            // target equal to the view's height is clamped to the bottom of the
                            // content.
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    }, 0);
                    keyboardOffset = oldBottom - bottom;
                } else if (oldBottom != 0 && bottom != 0
                        && (bottom - oldBottom > keyboardThreshold)) {
                    // Scroll to bottom when keyboard dismisses
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    }, 0);
                    keyboardOffset = 0;
                }
            }
        });
        loginTypeLabel = findViewById(R.id.tv_login_type);
        switchTypeText = findViewById(R.id.tv_login_type_change);
        switchTypeText.setOnClickListener(this);
        // Adds the password fragment on first creation. If fragments already exist under their
        // tags, they are shown or hidden instead of added again.
        switchLoginMode(isPwdLogin);
        updateLoginTypeText();
        privacyCheckBox = findViewById(R.id.cb_privacy);
        // The static is set from the view here, so a value left by an earlier instance does not
        // carry over.
        privacyChecked = privacyCheckBox.isChecked();
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyChecked = isChecked;
            }
        });
        TextView link = findViewById(R.id.tv_fwtk);
        String agree = getString(R.string.app_agreement);
        SpannableString spannableString = new SpannableString(agree);
        String agreementLink = "《服务协议》";
        String privacyLink = "《隐私政策》";
        highlightLink(0, spannableString, agreementLink);
        highlightLink(0, spannableString, privacyLink);
        link.setText(spannableString);
        // LinkMovementMethod is needed for the spans to receive clicks; the transparent highlight
        // hides the pressed background.
        link.setMovementMethod(LinkMovementMethod.getInstance());
        link.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Finds the first match of linkText at or after start and makes it a clickable
     * AgreementLinkSpan; text that is absent is left unstyled. Example: a six-character link found
     * at index 2 spans 2 to 8.
     */
    private void highlightLink(int start, SpannableString spannableString, String linkText) {
        int i = spannableString.toString().indexOf(linkText, start);
        if (i >= 0) {
            int end = linkText.length() + i;
            spannableString.setSpan(
                    new AgreementLinkSpan(context, linkText, R.color.color_01ccd4),
                    i,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void switchLoginMode(boolean isPwdLogin) {
        // Fragments are found by the tags 'pwd' and 'code', so each is created at most once and
        // later only shown or hidden, which keeps typed input.
        LoginByPwdFrg pwdFrg = (LoginByPwdFrg) getSupportFragmentManager().findFragmentByTag("pwd");
        LoginByCodeFrg codeFrg = (LoginByCodeFrg) getSupportFragmentManager().findFragmentByTag("code");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isPwdLogin) {
            if (pwdFrg == null) {
                transaction.add(R.id.fl_content, new LoginByPwdFrg(), "pwd");
            } else {
                transaction.show(pwdFrg);
            }
            if (codeFrg != null) {
                transaction.hide(codeFrg);
                // The hidden fragment is also flagged as not visible to the user.
                codeFrg.setUserVisibleHint(false);
            }
        } else {
            if (codeFrg == null) {
                transaction.add(R.id.fl_content, new LoginByCodeFrg(), "code");
            } else {
                transaction.show(codeFrg);
            }
            if (pwdFrg != null) {
                transaction.hide(pwdFrg);
                pwdFrg.setUserVisibleHint(false);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one.
        AppUpdater.checkUpdate(this, getSupportFragmentManager());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the last layout change recorded an open keyboard, so the toggle is used to
        // hide it.
        if (keyboardOffset != 0) InputMethodManager.class.cast(getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login_type_change) {
            isPwdLogin = !isPwdLogin;
            switchLoginMode(isPwdLogin);
            updateLoginTypeText();
        }
        // The base click handling still runs for every view, including the mode switch.
        super.onClick(v);
    }

    private void updateLoginTypeText() {
        if (isPwdLogin) {
            loginTypeLabel.setText(R.string.login_by_pwd);
            // The switch link always names the other mode.
            switchTypeText.setText(getString(R.string.login_by_code) + ">>");
        } else {
            loginTypeLabel.setText(R.string.login_by_code);
            switchTypeText.setText(getString(R.string.login_by_pwd) + ">>");
        }
    }

}
