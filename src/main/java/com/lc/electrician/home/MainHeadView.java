/*
 * Header row shown above the grab list. It shows the signed-in user's name and avatar from
 * UserSession, fetches earnings and order statistics on demand, and exposes an empty-list hint
 * that the host toggles. Every constructor runs initView, which inflates the layout, wires the
 * clicks and fills the user fields once; loadMainInfo must be called separately, and again on each
 * refresh, to update the figures. Clicks open the order and goods screens, or confirm logout
 * through a two-button dialog hosted by the surrounding FragmentActivity.
 */
package com.lc.electrician.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lc.baselib.base.DialogFragment;
import com.lc.baselib.imageloaderwrapper.ImageLoaderManager;
import com.lc.baselib.net.HttpHelper;
import com.lc.baselib.net.ResponseCallback;
import com.lc.baselib.util.ActivityStarter;
import com.lc.electrician.ApiUrls;
import com.lc.electrician.R;
import com.lc.electrician.common.bean.BaseReq;
import com.lc.electrician.common.bean.UserStatisticsRes;
import com.lc.electrician.common.dialog.DialogButtonListener;
import com.lc.electrician.common.dialog.TowButtonDialog;
import com.lc.electrician.common.report.LogoutHelper;
import com.lc.electrician.common.report.UserSession;
import com.lc.electrician.myorder.MyOrderHomePageFrg;
import com.lc.electrician.myorder.MyUseGoodsFrg;

public class MainHeadView extends LinearLayout implements View.OnClickListener {

    private ImageView avatarView, msgIcon;
    private TextView
            nameView, userTypeView,
            totalCashView, monthCashView,
            totalOrderView, monthOrderView,
            handleNumView;
    private View
            myOrderLayout, myGoodsLayout, emptyLayout;

    public MainHeadView(Context context) {
        super(context);
        initView(context);
    }

    public MainHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with no parent and then added as this layout's child with full width and
        // wrapped height, so those params apply instead of any from the layout file's root.
        View rootView = View.inflate(context, R.layout.view_main_head, null);
        avatarView = rootView.findViewById(R.id.iv_head);
        nameView = rootView.findViewById(R.id.tv_name);
        userTypeView = rootView.findViewById(R.id.tv_user_type);
        msgIcon = rootView.findViewById(R.id.iv_msg);
        totalCashView = rootView.findViewById(R.id.tv_total_cash);
        monthCashView = rootView.findViewById(R.id.tv_month_cash);
        totalOrderView = rootView.findViewById(R.id.tv_total_order);
        monthOrderView = rootView.findViewById(R.id.tv_month_order);
        handleNumView = rootView.findViewById(R.id.tv_handler_order);
        myOrderLayout = rootView.findViewById(R.id.ll_my_order);
        myGoodsLayout = rootView.findViewById(R.id.ll_my_goods);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        //初始化点击事件
        rootView.findViewById(R.id.tv_logout).setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        myOrderLayout.setOnClickListener(this);
        myGoodsLayout.setOnClickListener(this);

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The user type label is hidden but keeps its space, since INVISIBLE is used rather than
        // GONE.
        userTypeView.setVisibility(INVISIBLE);
        String name = UserSession.getInstance().getUser().consignee;
        // TextUtils.isEmpty treats null and zero length alike, so either one falls back to the
        // mobile number.
        name = TextUtils.isEmpty(name) ? UserSession.getInstance().getUser().mobile : name;
        nameView.setText(name);
        ImageLoaderManager.newRequest(getContext())
                .placeholder(R.mipmap.ic_launcher_round).roundedCorners(90)
                .load(UserSession.getInstance().getUser().head_pic)
                .into(avatarView);
    }

    /**
     * Each call sends a fresh request, and MainAct calls it from refreshAll. Failures are silent:
     * showFailMsg is off and onError does nothing, so the figures already shown stay.
     */
    public void loadMainInfo() {
        //请求首页基本信息
        BaseReq req = new BaseReq();
        req.targetUrl = ApiUrls.USER_INDEX_URL;
        req.showFailMsg = false;
        HttpHelper.getInstance().postAsync(getContext(), req, new ResponseCallback<UserStatisticsRes>() {
            @Override
            public void onSuccess(UserStatisticsRes result) throws Exception {
                if (result == null) {
                    return;
                }
                UserStatisticsRes.UserStatistics data = result.data;
                // Cash figures use s_cash_format and order counts use s_order_format, with each
                // value passed as the format argument.
                totalCashView.setText(getResources().getString(R.string.s_cash_format, data.totalCash));
                monthCashView.setText(getResources().getString(R.string.s_cash_format, data.monthCash));
                totalOrderView.setText(getResources().getString(R.string.s_order_format, data.totalOrder));
                monthOrderView.setText(getResources().getString(R.string.s_order_format, data.monthOrder));
                handleNumView.setText(data.handleNum);
            }

            @Override
            public void onError(int code, Object error) {

            }
        });
    }

    /**
     * MainAct passes VISIBLE when the grab list comes back empty and GONE otherwise.
     */
    public void setEmptyVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_my_order) {
            ActivityStarter.start(getContext(), MyOrderHomePageFrg.class);
        } else if (viewId == R.id.ll_my_goods) {
            ActivityStarter.start(getContext(), MyUseGoodsFrg.class);
        } else if (viewId == R.id.tv_logout) {
            // The dialog needs a support FragmentManager, so when the view's context is not a
            // FragmentActivity a logout tap does nothing.
            FragmentManager fm = null;
            if (getContext() instanceof FragmentActivity) {
                fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
            }
            if (fm == null) {
                return;
            }
            TowButtonDialog dialog = TowButtonDialog.newInstance(
                    getResources().getString(R.string.logout_account),
                    getResources().getString(R.string.just_logout_or_not),
                    "", "");
            dialog.setListener(new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogFragment dialog, int which) {
                    // Only button 2 logs out; any other button leaves the session in place.
                    if (which == 2) {
                        LogoutHelper.getInstance().logout(getContext());
                    }
                }
            });
            dialog.showDialog(fm, "logout");
        }
    }
}
