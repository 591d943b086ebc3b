/*
 * Main screen whose four bottom buttons drive a FragmentTabHost with its own tab strip hidden.
 * Buttons, icons, fragment classes and MainTab constants run in parallel: position i in each one
 * describes the same tab, and each tab's tag is its MainTab name. Checking a button switches the
 * host to that index and recolours the button, and a tab change from the host checks the matching
 * button back. Every new or re-delivered intent selects the 抢单 tab.
 */
package com.lc.electrician;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import com.lc.baselib.util.ListUtils;
import com.lc.baselib.widget.MyRadioButton;
import com.lc.baselib.widget.statusbar.StatusBarUtil;
import com.lc.electrician.common.base.AppBaseAct;
import com.lc.electrician.common.report.AppUpdater;
import com.lc.electrician.grab.GrabOrderHomePageFrg;
import com.lc.electrician.im.SessionFrg;
import com.lc.electrician.mine.MineHomePageFrg;
import com.lc.electrician.myorder.MyOrderHomePageFrg;

import java.util.ArrayList;

public class MainV2Act extends AppBaseAct implements CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {
    /**
     * Indexed by MainTab ordinal, in step with tabFragments and tabButtons; adding a tab means
     * extending all three and the enum together.
     */
    private int[] tabIcons = new int[]{R.drawable.rb_grab_order_home_page, R.drawable.rb_my_order_home_page,
            R.drawable.rb_im_home_page, R.drawable.rb_mine_home_page};
    private Class[] tabFragments = new Class[]{GrabOrderHomePageFrg.class, MyOrderHomePageFrg.class,
            SessionFrg.class, MineHomePageFrg.class
    };
    public FragmentTabHost tabHost;
    private ArrayList<MyRadioButton> tabButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundDrawable(null);

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        MyRadioButton btn1 = findViewById(R.id.rb_tab1);
        MyRadioButton btn2 = findViewById(R.id.rb_tab2);
        MyRadioButton btn3 = findViewById(R.id.rb_tab3);
        MyRadioButton btn4 = findViewById(R.id.rb_tab4);

        ((TabWidget) findViewById(android.R.id.tabs)).setVisibility(View.GONE);

        //添加切换监听器
        btn1.setOnCheckedChangeListener(this);
        btn2.setOnCheckedChangeListener(this);
        btn3.setOnCheckedChangeListener(this);
        btn4.setOnCheckedChangeListener(this);

        tabButtons = new ArrayList<>();
        tabButtons.add(btn1);
        tabButtons.add(btn2);
        tabButtons.add(btn3);
        tabButtons.add(btn4);

        int size = ListUtils.size(tabButtons);
        for (int i = 0; i < size; i++) {
            MyRadioButton rb = tabButtons.get(i);

            // The tag is the enum constant's name, which onTabChanged turns back into an index
            // through MainTab.valueOf.
            String tag = MainTab.values()[i].name();

            rb.setText(MainTab.values()[i].name());

            rb.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[i], 0, 0);

            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag), tabFragments[i], null);
        }

        tabHost.setOnTabChangedListener(this);

        handleIntent(getIntent());
    }

    @Override
    public void onTabChanged(String tabId) {
        // valueOf throws IllegalArgumentException for a tag that is not a MainTab name; the tags
        // added in onCreate all come from MainTab.values().
        int index = MainTab.valueOf(tabId).ordinal();

        // Guards against the enum having more constants than there are buttons; with four of each,
        // index runs 0 to 3 and this branch is not taken.
        if (index > ListUtils.size(tabButtons) - 1) {
            return;
        }

        MyRadioButton rb = tabButtons.get(index);

        // If the button is already checked, setChecked fires no listener, so the exchange with
        // setCurrentTab in onCheckedChanged stops after one round.
        rb.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUpdater.checkUpdate(this, getSupportFragmentManager());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        intent.getExtras();

        // Whatever the intent holds, the 抢单 button is checked, and through onCheckedChanged this
        // switches the host to tab 0.
        tabButtons.get(MainTab.抢单.ordinal()).setChecked(true);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int index = tabButtons.indexOf(buttonView);

        if (index < 0) {
            return;
        }

        if (isChecked) {
            // Checking the 消息 button (index 2) only recolours it and leaves the host on its
            // current tab.
            if (index != MainTab.消息.ordinal()) {
                tabHost.setCurrentTab(index);
            }

            buttonView.setTextColor(getResources().getColor(R.color.color_3caaab));
        } else {

            buttonView.setTextColor(getResources().getColor(R.color.color_707070));
        }
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setStatusBar(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_main_v2;
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    public enum MainTab {
        抢单, 订单, 消息, 我的
    }
}
