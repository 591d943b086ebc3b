/*
 * Tapping the messages radio button leaves it checked while the tab host stays on the 抢单 tag.
 * Selecting the 消息 tag on the tab host directly is what brings up a visible SessionFrg with a
 * view. Each step advances by 50 before checking, so the switch has settled.
 */
package com.lc.electrician.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;

import org.junit.Test;

public class SessionFrgTest extends AppTestBase {

    @Test
    public void checkingMessagesKeepsTheShownTabWhileTheTabHostShowsTheSessionPage() {
        MainV2Act main = logIn();
        RadioButton messages = main.findViewById(R.id.rb_tab3);
        messages.performClick();
        advance(50);
        assertTrue(messages.isChecked());
        assertEquals(MainV2Act.MainTab.抢单.name(), main.tabHost.getCurrentTabTag());

        // The tab is selected by the 消息 tag, the same name the fragment manager uses to find the
        // session fragment afterwards.
        main.tabHost.setCurrentTabByTag(MainV2Act.MainTab.消息.name());
        advance(50);
        SessionFrg session = (SessionFrg) main.getSupportFragmentManager().findFragmentByTag(MainV2Act.MainTab.消息.name());
        assertNotNull(session.getView());
        assertTrue(session.isVisible());
    }
}
