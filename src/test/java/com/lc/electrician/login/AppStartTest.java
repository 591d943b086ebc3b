package com.lc.electrician.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartAsksConsentThenOpensLoginAndLogsIn() {
        AppLoadingAct splash = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        idleUntil(() -> splash.getSupportFragmentManager().findFragmentByTag("agree_dialog") != null);
        PrivacyStatementDialog dialog = (PrivacyStatementDialog) splash.getSupportFragmentManager().findFragmentByTag("agree_dialog");
        dialog.getDialog().findViewById(R.id.dialog_agree).performClick();

        Intent login = awaitStarted(LoginAct.class);
        assertTrue(splash.isFinishing());

        MainV2Act mainAct = logIn((LoginAct) launch(login));
        assertNotNull(mainAct.findViewById(android.R.id.tabhost));
    }
}
