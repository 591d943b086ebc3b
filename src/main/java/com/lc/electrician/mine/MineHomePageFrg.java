/*
 * Shows the signed-in user's level, name and avatar, and sends taps to the settings screen or the
 * electrician application screen. User data is read from UserSession only when initView calls
 * refreshUserInfo, so later changes to the session do not appear until the view is built again.
 */
package com.lc.electrician.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.util.ActivityStarter;
import com.lc.electrician.R;
import com.lc.electrician.common.base.AppBaseFrg;
import com.lc.electrician.common.report.UserSession;

//我的首页
public class MineHomePageFrg extends AppBaseFrg {

    //用户头像
    private ImageView headImage;
    //昵称或者手机号码
    private TextView nameText;
    //用户类型
    private TextView userTypeText;

    @Override
    public void initView(Bundle savedInstanceState) {
        headImage = findView(R.id.iv_head);
        nameText = findView(R.id.tv_name);
        userTypeText = findView(R.id.tv_user_type);

        //刷新用户信息
        refreshUserInfo();

        findView(R.id.ll_setting).setOnClickListener(this);
        findView(R.id.rl_electrician_apply).setOnClickListener(this);

    }

    //刷新用户信息
    private void refreshUserInfo(){
        // checkLogin(true) gates everything below; when it fails, the three views keep their
        // layout defaults.
        if (!UserSession.getInstance().checkLogin(true)){
            return;
        }
        String userType = UserSession.getInstance().getUser().level_name;
        if (TextUtils.isEmpty(userType)){
            userType = "普通用户";
        }
        userTypeText.setText(userType);
        // Falls back from consignee to mobile, so the header shows the phone number when no name
        // is set.
        String name = UserSession.getInstance().getUser().consignee;
        if (TextUtils.isEmpty(name)){
            name = UserSession.getInstance().getUser().mobile;
        }
        nameText.setText(name);
        ImageLoaderManager.newRequest(getContext())
                .placeholder(R.mipmap.ic_launcher_round)
                .roundedCorners(90).load(UserSession.getInstance().getUser().head_pic)
                .into(headImage);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_setting){
            ActivityStarter.start(context, MineSettingFrg.class);
        }else if (v.getId() == R.id.rl_electrician_apply) {
            ActivityStarter.start(context, ElectricianApplyFrg.class);
        }
        // The base onClick still runs after either screen is started.
        super.onClick(v);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_mine_page;
    }

    @Override
    public boolean hasTitleBar() {
        // No title bar here, unlike the two screens opened from this page.
        return false;
    }

}
