/*
 * Covers the login screen end to end against the fake server. Password login is refused until the
 * privacy box is ticked, and then it stores the user, sets AppConfig.token and reports the push
 * registration id. A server error leaves the screen open. Code login sends an SMS code with a
 * countdown, then logs in. A reset password works through three FragmentSingleAct screens whose
 * results are handed back by hand. Agreement links open their pages, a camera/microphone request
 * from such a page is denied, and an expired session sends the user back to login silently.
 * loginScreen marks consent as given before building LoginAct so no consent dialog intervenes.
 */
package com.lc.electrician.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lc.baselib.base.FragmentSingleAct;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.UserInfo;
import com.lc.electrician.common.config.AppConfig;
import com.lc.electrician.common.report.CommonSharedPrefs;
import com.lc.electrician.common.report.UserSession;
import com.lc.pushlib.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void passwordLoginNeedsThePrivacyBoxThenStoresTheUserSendsThePushIdAndOpensMain() {
        LoginAct login = firstStart();
        View form = login.getWindow().getDecorView();
        type(form, R.id.ev_login_name, WORKER_PHONE);
        type(form, R.id.ev_login_password, WORKER_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // With the box unticked the click only toasts; the server log proves no auth/login request
        // went out.
        assertEquals("请勾选同意后再进行登录", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("auth/login"));

        login.findViewById(R.id.cb_privacy).performClick();
        login.findViewById(R.id.btn_login).performClick();
        awaitStarted(MainV2Act.class);
        assertTrue(login.isFinishing());
        // The user is stored under the "suif" key, and its app_token is what AppConfig.token now
        // holds.
        UserInfo stored = CommonSharedPrefs.getInstance().getObject(app, "suif", UserInfo.class);
        assertEquals(WORKER_PHONE, stored.mobile);
        assertEquals(stored.app_token, AppConfig.token);
        // The config fetch and the push id upload happen after the main screen opens, so the test
        // waits for both on the server side.
        idleUntil(() -> server.calls().contains("user/get_cfg") && server.pushId(WORKER_PHONE) != null);
        assertEquals(PushManager.getInstance().getRegistrationId(app), server.pushId(WORKER_PHONE));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        LoginAct login = loginScreen();
        type(login.getWindow().getDecorView(), R.id.ev_login_name, WORKER_PHONE);
        type(login.getWindow().getDecorView(), R.id.ev_login_password, "wrong-pass");
        login.findViewById(R.id.cb_privacy).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // The toast text is the server's own message, so the test waits for the reply instead of
        // checking right after the click.
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Nothing was started: the screen stays as it was.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsInWithTheRightCode() {
        LoginAct login = loginScreen();
        login.findViewById(R.id.tv_login_type_change).performClick();
        // advance(0) runs the pending fragment switch so the form tagged "code" has a view to type
        // into.
        advance(0);
        View form = login.getSupportFragmentManager().findFragmentByTag("code").getView();
        Button getCode = form.findViewById(R.id.btn_get_code);
        type(form, R.id.ev_login_name, WORKER_PHONE);
        getCode.performClick();
        idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // While the countdown runs, the button is disabled and shows the remaining seconds, ending
        // in 秒.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒"));
        // 61 000 covers a countdown of up to 60 s plus the tick that restores the label.
        advance(61_000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        String code = server.smsCode(WORKER_PHONE);
        login.findViewById(R.id.cb_privacy).performClick();
        // Picks a code that surely differs from the one the server sent: "000000", or "111111" if
        // the real code happens to be "000000".
        type(form, R.id.ev_login_code, code.equals("000000") ? "111111" : "000000");
        form.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(form, R.id.ev_login_code, code);
        form.findViewById(R.id.btn_login).performClick();
        awaitStarted(MainV2Act.class);
        assertEquals(WORKER_PHONE, UserSession.getInstance().getUser().mobile);
    }

    @Test
    public void aNumberTheServerRefusesShowsItsMessageAndStartsNoCountdown() {
        LoginAct login = loginScreen();
        login.findViewById(R.id.tv_login_type_change).performClick();
        advance(0);
        View form = login.getSupportFragmentManager().findFragmentByTag("code").getView();
        // A number the server rejects: its message is toasted, and the button keeps its label and
        // stays enabled, showing the countdown starts only on success.
        type(form, R.id.ev_login_name, "23800000001");
        form.findViewById(R.id.btn_get_code).performClick();
        idleUntil(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.findViewById(R.id.btn_get_code).isEnabled());
        assertEquals("获取验证码", ((Button) form.findViewById(R.id.btn_get_code)).getText().toString());
    }

    @Test
    public void aForgottenPasswordIsResetThroughThreeScreensAndTheNewOneLogsIn() {
        LoginAct login = loginScreen();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        FragmentSingleAct phone = launch(awaitStarted(FragmentSingleAct.class));
        type(phone.getWindow().getDecorView(), R.id.ev_login_name, WORKER_PHONE);
        phone.findViewById(R.id.btn_next_step).performClick();
        // The phone screen starts the code screen for a result; the request code is kept so the
        // result can be routed back later.
        ShadowActivity.IntentForResult toCode = shadowOf(phone).getNextStartedActivityForResult();
        FragmentSingleAct code = launch(toCode.intent);
        idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        // Typing the full code is itself the trigger; there is no button, and the next screen is
        // started for a result.
        type(code.getWindow().getDecorView(), R.id.txt_pin_entry, server.smsCode(WORKER_PHONE));
        ShadowActivity.IntentForResult toSet = shadowOf(code).getNextStartedActivityForResult();
        FragmentSingleAct set = launch(toSet.intent);
        type(set.getWindow().getDecorView(), R.id.ev_login_password, "new-pw7");
        // The seven-character password leaves the set button disabled; the nine-character one
        // below enables it.
        assertFalse(set.findViewById(R.id.btn_set).isEnabled());
        type(set.getWindow().getDecorView(), R.id.ev_login_password, "new-pass8");
        set.findViewById(R.id.btn_set).performClick();
        idleUntil(set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        // Results flow back in reverse: the set screen's result finishes the code screen, whose
        // result finishes the phone screen.
        passResult(set, code, toSet.requestCode);
        assertTrue(code.isFinishing());
        passResult(code, phone, toCode.requestCode);
        assertTrue(phone.isFinishing());

        login.findViewById(R.id.cb_privacy).performClick();
        type(login.getWindow().getDecorView(), R.id.ev_login_name, WORKER_PHONE);
        type(login.getWindow().getDecorView(), R.id.ev_login_password, "new-pass8");
        login.findViewById(R.id.btn_login).performClick();
        awaitStarted(MainV2Act.class);
    }

    @Test
    public void theAgreementLinksOfTheLoginScreenAndThePrivacyDialogOpenTheirPages() {
        AppLoadingAct splash = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        PrivacyStatementDialog dialog = consentDialog(splash);
        // Span 1 in the consent dialog's text is the privacy link; span 0 of tv_fwtk on the login
        // screen is the service agreement.
        tapLink(dialog.getDialog().findViewById(R.id.dialog_content), 1);
        assertPage("隐私政策", "privacy");

        LoginAct login = loginScreen();
        tapLink(login.findViewById(R.id.tv_fwtk), 0);
        assertPage("服务协议", "appxieyi");
    }

    @Test
    public void anAgreementPageAskingForCameraAndMicrophoneIsDenied() {
        LoginAct login = loginScreen();
        tapLink(login.findViewById(R.id.tv_fwtk), 0);
        PrivacyStatementWebViewAct page = launch(awaitStarted(PrivacyStatementWebViewAct.class));
        boolean[] grantedDenied = new boolean[2];
        // The request is passed straight to the page's WebChromeClient, asking for video and audio
        // capture from the fake server's origin.
        shadowOf((WebView) page.findViewById(R.id.web_view_detail)).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(server.baseUrl());
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                grantedDenied[0] = true;
            }

            @Override
            public void deny() {
                grantedDenied[1] = true;
            }
        });
        // Only deny is called: grant never ran.
        assertFalse(grantedDenied[0]);
        assertTrue(grantedDenied[1]);
    }

    @Test
    public void anExpiredSessionLogsOutAndOpensLoginWithoutRunningTheCallsCallbacks() {
        MainV2Act main = logIn();
        // The toast count is taken before the session expires, so any toast from the failed call's
        // callbacks would raise it.
        int toasts = ShadowToast.shownToastCount();
        server.expireSessions();
        // Opening the 订单 tab makes a request that the server now answers as expired.
        main.findViewById(R.id.rb_tab2).performClick();
        awaitStarted(LoginAct.class);
        assertTrue(main.isFinishing());
        // The user is cleared as well as the main screen finished.
        assertNull(UserSession.getInstance().getUser());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private LoginAct loginScreen() {
        CommonSharedPrefs.getInstance().putBoolean(app, "st_agress", true);
        return Robolectric.buildActivity(LoginAct.class).setup().get();
    }

    /** The result the finished screen set, handed to the screen that started it for that request. */
    private static void passResult(Activity done, Activity starter, int requestCode) {
        // The starter receives exactly the result code and intent the finished screen set;
        // advance(0) then runs what that result posts.
        shadowOf(starter).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        advance(0);
    }

    private static void tapLink(TextView text, int index) {
        // The text must be a Spanned, or the cast fails. index picks among its ClickableSpans in
        // the order getSpans returns them, and an index past the last throws.
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[index].onClick(text);
    }
}
