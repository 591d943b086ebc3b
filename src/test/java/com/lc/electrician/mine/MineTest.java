/*
 * Checks the 我的 tab and the settings screen it opens. The page shows the stored user and links to
 * settings and the application, each a FragmentSingleAct identified by its "fragment_class_name"
 * extra. Settings rows are found by their title and clicked at their RecyclerView row. They show
 * the phone, open the agreement pages, start a password change with the phone filled in and
 * locked, and check for updates, toasting "newest" or showing the normal_version dialog.
 * AppUpdater.pendingUpdate is static, so it is cleared after every test.
 */
package com.lc.electrician.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lc.baselib.base.FragmentSingleAct;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;
import com.lc.electrician.common.dialog.UPVersionDialog;
import com.lc.electrician.common.report.AppUpdater;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.login.ForgetPwdFrg;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTestBase {

    @After
    public void forgetPendingUpdate() {
        // Without this, an update found by one test would still be pending in the next.
        AppUpdater.pendingUpdate = null;
    }

    /** Logs in, opens 我的 and returns its page. */
    private View minePage(MainV2Act main) {
        main.findViewById(R.id.rb_tab4).performClick();
        advance(50);
        // The page fragment is tagged with the 我的 MainTab name.
        return main.getSupportFragmentManager().findFragmentByTag(MainV2Act.MainTab.我的.name()).getView();
    }

    private static String fragmentOf(Intent intent) {
        // FragmentSingleAct intents name the fragment they host in this extra, so the test
        // compares it with a class name.
        return intent.getStringExtra("fragment_class_name");
    }

    /** Clicks the settings row that shows title (the row is the RecyclerView's child). */
    private static void clickRow(View root, String title) {
        // Climbs from the title TextView to the RecyclerView's direct child, since the click
        // listener sits on the row, not on the text. A title outside any RecyclerView ends in a
        // failed cast or null parent.
        View v = findText(root, title);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private FragmentActivity openSettings() {
        minePage(logIn()).findViewById(R.id.ll_setting).performClick();
        FragmentActivity settings = launch(awaitStarted(FragmentSingleAct.class));
        advance(50);
        return settings;
    }

    @Test
    public void mineTabShowsStoredUserAndLinksToSettingsAndApply() {
        View page = minePage(logIn());
        // The name, type and avatar come from the user the fake server returns at login.
        assertEquals("张建国", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("高级电工", ((TextView) page.findViewById(R.id.tv_user_type)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.iv_head)).getDrawable());

        page.findViewById(R.id.ll_setting).performClick();
        assertEquals(MineSettingFrg.class.getName(), fragmentOf(awaitStarted(FragmentSingleAct.class)));
        page.findViewById(R.id.rl_electrician_apply).performClick();
        assertEquals(ElectricianApplyFrg.class.getName(), fragmentOf(awaitStarted(FragmentSingleAct.class)));
    }

    @Test
    public void settingsShowThePhoneOpenTheAgreementPagesAndChangePasswordWithThePhoneLocked() {
        View root = openSettings().getWindow().getDecorView();
        // The phone number sits in tv_desc of the same row as the 手机号 label.
        View phoneRow = (View) findText(root, "手机号").getParent();
        assertEquals(WORKER_PHONE, ((TextView) phoneRow.findViewById(R.id.tv_desc)).getText().toString());

        clickRow(root, "用户服务协议");
        assertPage("用户服务协议", "appxieyi");
        clickRow(root, "隐私声明");
        assertPage("隐私声明", "privacy");

        clickRow(root, "修改密码");
        Intent pwd = awaitStarted(FragmentSingleAct.class);
        assertEquals(ForgetPwdFrg.class.getName(), fragmentOf(pwd));
        // The phone is passed in the JSON params, so the screen opens with it filled in and
        // disabled; next step is enabled at once.
        assertTrue(pwd.getStringExtra("json_params").contains(WORKER_PHONE));
        FragmentSingleAct change = launch(pwd);
        EditText phone = change.findViewById(R.id.ev_login_name);
        assertEquals(WORKER_PHONE, phone.getText().toString());
        assertFalse(phone.isEnabled());
        assertTrue(change.findViewById(R.id.btn_next_step).isEnabled());
    }

    @Test
    public void versionUpdateSaysNewestOrShowsTheNewVersion() {
        FragmentActivity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        clickRow(root, "版本更新");
        // With no newer version, only the 'newest' toast appears and no normal_version dialog is
        // added.
        idleUntil(() -> settings.getString(R.string.the_version_is_newest).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("normal_version"));

        server.setLatestVersion(2, 0, null);
        clickRow(root, "版本更新");
        // Once the server's latest version is set, the same row adds the dialog tagged
        // normal_version, which is read through its Dialog window.
        idleUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("normal_version") != null);
        View dialog = ((UPVersionDialog) settings.getSupportFragmentManager().findFragmentByTag("normal_version")).getDialog()
                .getWindow().getDecorView();
        assertNotNull(findText(dialog, "发现新版本"));
        assertEquals("1. 优化接单体验\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.tv_up_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_close_dialog).getVisibility());

        // closing an update that isn't forced only closes the dialog
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        advance(50);
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("normal_version"));
        // The user stays logged in after the dialog closes.
        assertTrue(UserSession.getInstance().isLoggedIn());
    }
}
