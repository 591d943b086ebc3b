/*
 * Builds the settings screen from three parallel two-dimensional arrays: row i of titles, styles
 * and clickable flags describes one group, and item k of that group takes the k-th entry of each
 * row. buildSettings turns each row into a SettingBean list keyed by its row index, and
 * renderSettingGroups inflates one RecyclerView block per group into contentLayout. Taps are
 * dispatched by title text, so renaming a title in settingTitles also needs the same change in the
 * click handler and in the desc lookup. The logout text asks for confirmation in a dialog before
 * ending the session.
 */
package com.lc.electrician.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.util.DeviceUtils;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.adapter.MineSettingAdapter;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.bean.SettingBean;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.AppUpdater;
import com.lc.electrician.common.report.LogoutHelper;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.login.ForgetPwdFrg;
import com.lc.electrician.login.PrivacyStatementWebViewAct;

import java.util.ArrayList;
import java.util.HashMap;

//我的设置
public class MineSettingFrg extends AppBaseFrg {

    //设置内容
    private LinearLayout contentLayout;

    //标题
    String[][] settingTitles = {
            {"手机号", "修改密码"},
            {"用户服务协议", "隐私声明", "版本更新"}};

    //设置样式
    int[][] settingStyles = {
            {1, 1},
            {1, 1, 1}
    };

    //是否可点击
    boolean[][] settingClickable = {
            {false, true},
            {true, true, true}
    };

    //设置
    public HashMap<String, ArrayList<SettingBean>> settingGroups;

    /**
     * renderSettingGroups appends to contentLayout without removing earlier children, so a second
     * call would show every group twice.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleResWithBack(R.string.setting_center, true);
        contentLayout = findView(R.id.ll_setting_content);

        findView(R.id.tv_logout).setOnClickListener(this);

        renderSettingGroups();
    }

    //生成设置数据
    private void buildSettings() {
        // The three arrays must share one shape. A styles or clickable row shorter than its titles
        // row throws ArrayIndexOutOfBoundsException at styles[k] or clickable[k].
        int count = settingTitles.length;
        settingGroups = new HashMap<>();
        for (int i = 0; i < count; i++) {
            // Keys are the row index as a string, giving "0" and "1" for the two rows.
            String key = "" + i;
            String[] titles = settingTitles[i];
            int[] styles = settingStyles[i];
            boolean[] clickable = settingClickable[i];
            int subCount = titles.length;
            ArrayList<SettingBean> list = new ArrayList<>();
            for (int k = 0; k < subCount; k++) {
                SettingBean bean = new SettingBean();
                bean.style = styles[k];
                bean.title = titles[k];
                //赋值
                if (TextUtils.equals(bean.title, "手机号")) {
                    if (UserSession.getInstance().getUser() != null) {
                        bean.desc = UserSession.getInstance().getUser().mobile;
                    }
                } else if (TextUtils.equals(bean.title, "版本更新")) {
                    bean.desc = "v" + DeviceUtils.getVersionName(context);
                }
                // The flag arrays mark only the phone entry as not clickable.
                bean.canClick = clickable[k];

                list.add(bean);
            }

            settingGroups.put(key, list);
        }

    }

    /**
     * 渲染当前页面的的设置组
     */
    private void renderSettingGroups() {
        buildSettings();
        for (String key : settingGroups.keySet()) {
            final ArrayList<SettingBean> list = settingGroups.get(key);
            // Each group gets its own inflated block, RecyclerView and adapter. The final adapter
            // reference lets the listener look up the tapped bean in its own group.
            View view = View.inflate(context, R.layout.view_setting_content, null);
            RecyclerView recyclerView = view.findViewById(R.id.rv_setting);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            final MineSettingAdapter settingAdapter = new MineSettingAdapter(list);
            recyclerView.setAdapter(settingAdapter);
            settingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    SettingBean bean = settingAdapter.getItem(position);
                    // Titles with no branch, such as the phone entry, do nothing when tapped.
                    if (TextUtils.equals(bean.title, "修改密码")) {
                        BundleParamsBean bean1 = new BundleParamsBean();
                        if (UserSession.getInstance().getUser() != null) {
                            bean1.addParam("phone", UserSession.getInstance().getUser().mobile);
                        }
                        // Password change reuses the forgot-password screen, which gets the user's
                        // mobile as "phone" when a user is logged in.
                        ActivityStarter.start(context, ForgetPwdFrg.class, bean1);
                    } else if (TextUtils.equals(bean.title, "版本更新")) {
                        AppUpdater.fetchVersion(context, getFragmentManager(), true);
                    } else if (TextUtils.equals(bean.title, "用户服务协议")) {
                        BundleParamsBean bean1 = new BundleParamsBean();
                        // Both agreement entries open the same web view screen and differ only in
                        // the URL; the tapped title is passed as the page title.
                        bean1.addParam("web_url", ApiUrls.AUTH_AGREEMENT_URL);
                        bean1.addParam("web_title", bean.title);
                        ActivityStarter.start(context, PrivacyStatementWebViewAct.class, bean1);
                    } else if (TextUtils.equals(bean.title, "隐私声明")) {
                        BundleParamsBean bean1 = new BundleParamsBean();
                        bean1.addParam("web_url", ApiUrls.PRIVACY_URL);
                        bean1.addParam("web_title", bean.title);
                        ActivityStarter.start(context, PrivacyStatementWebViewAct.class, bean1);
                    }
                }
            });
            //添加view
            contentLayout.addView(view);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_logout) {
            // The dialog needs the host's support FragmentManager; when the context is not a
            // FragmentActivity, the tap is ignored.
            FragmentManager fm = null;
            if (getContext() instanceof FragmentActivity) {
                fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
            }
            if (fm == null) {
                return;
            }
            //退出登录确认
            TowButtonDialog dialog = TowButtonDialog.newInstance(getResources().getString(R.string.logout_account), getResources().getString(R.string.just_logout_or_not), "", "");
            dialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    // Only a which value of 2 logs out; any other value does nothing here. The
                    // activity is finished first, and then LogoutHelper.logout gets this
                    // fragment's current context.
                    if (which == 2){
                        finishActivity();
                        LogoutHelper.getInstance().logout(getContext());
                    }
                }
            });
            dialog.show(fm, "logout");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_mine_setting;
    }

    @Override
    public boolean hasTitleBar() {
        return true;
    }
}
