/*
 * Drives the app's start through AppLoadingAct. On a first start it waits for the privacy consent
 * dialog: agreeing opens LoginAct and creates the "app_normal" notification channel, and declining
 * finishes the splash without creating it. A stored user skips login and lands on the main tabs,
 * whose content fragment is checked after each tab click. Consent is faked by storing "st_agress"
 * as true. That skips the dialog, both for the notification-permission prompt that must survive
 * the splash being stopped and restarted, and for a repeated app.onCreate that creates the channel
 * at launch.
 */
package com.lc.electrician.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.config.AppConfig;
import com.lc.electrician.grab.GrabOrderHomePageFrg;
import com.lc.electrician.mine.MineHomePageFrg;
import com.lc.electrician.myorder.MyOrderHomePageFrg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartAsksConsentThenOpensLoginAndLogsIn() {
        AppLoadingAct splash = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        // The consent dialog's agree button is reached through its Dialog, since the buttons live
        // in the dialog window rather than the splash's layout.
        consentDialog(splash).getDialog().findViewById(R.id.dialog_agree).performClick();

        Intent login = awaitStarted(LoginAct.class);
        assertTrue(splash.isFinishing());
        // The channel exists only after agreeing; decliningConsentClosesTheApp asserts it stays
        // absent.
        assertNotNull(notifications().getNotificationChannel("app_normal"));
        assertEquals(app.getPackageName(), AppConfig.packageName);

        // The intent the splash started is launched for real, and logIn returns the main screen it
        // opens.
        MainV2Act mainAct = logIn((LoginAct) launch(login));
        assertNotNull(mainAct.findViewById(android.R.id.tabhost));
    }

    @Test
    public void decliningConsentClosesTheApp() {
        AppLoadingAct splash = Robolectric.buildActivity(AppLoadingAct.class).setup().get();
        consentDialog(splash).getDialog().findViewById(R.id.dialog_no_agree).performClick();
        assertTrue(splash.isFinishing());
        assertNull(notifications().getNotificationChannel("app_normal"));
    }

    @Test
    public void storedUserStartsOnTheMainTabsWhichSwitch() {
        // Logging in once and finishing the main screen leaves the user stored, so the next splash
        // goes straight to MainV2Act instead of LoginAct.
        logIn().finish();
        Robolectric.buildActivity(AppLoadingAct.class).setup();
        MainV2Act main = launch(awaitStarted(MainV2Act.class));

        String[] names = {"抢单", "订单", "消息", "我的"};
        int[] buttons = {R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) main.findViewById(buttons[i])).getText().toString());
        }
        assertTrue(shownTab(main) instanceof GrabOrderHomePageFrg);
        main.findViewById(R.id.rb_tab2).performClick();
        assertTrue(shownTab(main) instanceof MyOrderHomePageFrg);
        // The 消息 button does not replace the content fragment: after clicking it, the 订单 page is
        // still the one in realtabcontent.
        main.findViewById(R.id.rb_tab3).performClick();
        assertTrue(shownTab(main) instanceof MyOrderHomePageFrg);
        main.findViewById(R.id.rb_tab4).performClick();
        assertTrue(shownTab(main) instanceof MineHomePageFrg);
    }

    @Test
    public void withNotificationsOffTheSplashAsksForThemAlsoWhenLeftDuringTheDelay() {
        com.lc.electrician.common.report.CommonSharedPrefs.getInstance().putBoolean(app, "st_agress", true);
        shadowOf(notifications()).setNotificationsEnabled(false);
        ActivityController<AppLoadingAct> splash = Robolectric.buildActivity(AppLoadingAct.class).setup();
        // The splash is paused, saved and stopped while its delay is still running, so the prompt
        // must be added while the activity is in the background.
        splash.pause().saveInstanceState(new Bundle()).stop();
        // Waits until the fragment tagged "notificaiton" (spelled as the app tags it) is in the
        // manager despite the activity being stopped.
        idleUntil(() -> splash.get().getSupportFragmentManager().findFragmentByTag("notificaiton") != null);
        splash.restart().resume();
        // After restart and resume, the dialog still exists and its second button can be found.
        assertNotNull(inDialog(splash.get(), "notificaiton", R.id.dialog_button2));
    }

    @Test
    public void laterStartWithConsentStartsTheSdksAtLaunch() {
        assertNull(notifications().getNotificationChannel("app_normal"));
        com.lc.electrician.common.report.CommonSharedPrefs.getInstance().putBoolean(app, "st_agress", true);
        app.onCreate();
        assertNotNull(notifications().getNotificationChannel("app_normal"));
    }

    /**
     * Advances by 50 first so a transaction started by the preceding click has committed before
     * the realtabcontent fragment is read.
     */
    private Object shownTab(MainV2Act main) {
        advance(50);
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
