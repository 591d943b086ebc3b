/*
 * Base activity that builds a common screen. onCreate hides the window title, tints the status bar
 * and registers for an app-wide local finish broadcast. It then either wraps the subclass layout
 * under a shared title bar or uses that layout alone, depending on hasTitleBar, and parses the
 * intent extras into paramsBean. Title helpers fill in the title bar and send left and right
 * button clicks to onClick, which subclasses override, while double-taps on the title reach
 * onDoubleClick. showState and hideLoading work as a pair: showState marks loading and shows a
 * full-screen loading view or a loading title, and hideLoading undoes whichever one is showing.
 */
package com.lc.baselib.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lc.baselib.AppResources.ColorRes;
import com.lc.baselib.AppResources.DrawableRes;
import com.lc.baselib.AppResources.IdRes;
import com.lc.baselib.AppResources.LayoutRes;
import com.lc.baselib.AppResources.StringRes;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.widget.DoubleClickTextView;
import com.lc.baselib.widget.statusbar.StatusBarUtil;

public abstract class BaseFragAct extends FragmentActivity implements View.OnClickListener, DoubleClickTextView.OnDoubleClickListener {


    /**
     * 状态加载状态
     */
    public int loadingState = 1;
    /**
     * 状态加载错误状态
     */
    public int errorState = 2;
    /**
     * 是否正在加载，和父布局有关
     */
    protected boolean isLoading = false;
    protected Context context;
    /**
     * 父布局
     */
    public LinearLayout baseLayout;
    /**
     * 标题
     */
    public RelativeLayout titleBar;

    public BundleParamsBean paramsBean;

    /**
     * 标题栏高度
     */
    protected int titleBarHeight;

    /**
     * 标题加载状态
     */
    public int titleLoadingState = 3;

    /**
     * State codes are compared by value in showState, which acts only on loadingState and
     * titleLoadingState; any other code, including this one, changes nothing there.
     */
    public int emptyState = 4;

    /**
     * The receiver listens for the app's package name followed by this suffix, so the action is
     * specific to the app. Because the field is public, static and not final, a change to it
     * affects only activities that register afterwards.
     */
    public static String allFinishBroadcastAction = ".activity.ALL_FINISH_BROADCAST";

    /**
     * Every live instance registers this receiver, so one broadcast of the action finishes all of
     * them; LocalBroadcastManager delivers only within this process.
     */
    private final BroadcastReceiver allFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * 状态栏背景颜色
     */
    private static int statusBarColor = ColorRes.color_ffffff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (StatusBarUtil.isSupported()) {
            // A failure while tinting the status bar is printed and ignored, so the activity still
            // starts.
            try {
                initStatusBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // context is set before the title helpers are used, because their back-button listeners
        // cast it to Activity to finish this screen.
        context = this;
        // Paired with the unregister in onDestroy, which keeps the receiver from outliving the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(allFinishReceiver,
                new IntentFilter(getPackageName() + allFinishBroadcastAction));
        // With a title bar, the subclass layout is nested inside act_base. Without one, that
        // layout is the whole content, and the title helpers, which check hasTitleBar again, do
        // nothing.
        if (hasTitleBar()) {
            setContentView(LayoutRes.act_base);
            // 初始化标题栏并加入内容布局
            initTitleBar();
        } else {
            setContentView(getLayoutId());
        }

        // Any error while setting the white decor background is swallowed.
        try {
            // 设置默认白色背景
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(ColorRes.color_ffffff));
        } catch (Throwable e) {
            // do nothing
        }

        if (getIntent() != null) {
            // paramsBean stays null when there is no intent; subclasses can read it once
            // super.onCreate returns.
            paramsBean = BundleParamsBean.getParamsBean(getIntent().getExtras());
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(allFinishReceiver);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    public abstract boolean hasTitleBar(); // 是否有标题栏

    /**
     * 初始化标题栏并加入内容布局
     */
    private void initTitleBar() {
        ViewStub vsTitleBar = findViewById(IdRes.vs_title_bar);
        // A ViewStub inflates only once, so initTitleBar must run once per onCreate.
        vsTitleBar.inflate();

        titleBar = findViewById(IdRes.title_bar);
        // initTitleBar runs only in the hasTitleBar branch of onCreate, so this resolves to
        // VISIBLE as long as hasTitleBar gives the same answer.
        titleBar.setVisibility(hasTitleBar() ? View.VISIBLE : View.GONE);

        baseLayout = findViewById(IdRes.base_layout);
        // The content is inflated with no parent, so its root layout params are dropped;
        // MATCH_PARENT params are supplied when it is added below the title bar.
        View contentView = View.inflate(this, getLayoutId(), null);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.addView(contentView, contentParams);

        // The title bar's height is unknown until the first layout pass, so the listener records
        // it once and removes itself; titleBarHeight reads 0 until then.
        titleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleBarHeight = titleBar.getMeasuredHeight();
            }
        });
    }

    protected void setTitleText(String title) {
        // Like the other title helpers, this skips the lookups when the act_base layout with its
        // title bar was not used.
        if (!hasTitleBar()) { // 检查是否拥有标题栏
            return;
        }

        DoubleClickTextView tvTitle = findViewById(IdRes.tv_title);
        tvTitle.setText(title);
        tvTitle.setOnDoubleClickListener(this);
    }

    protected void setTitleWithBack(String title, boolean isBack) {
        if (!hasTitleBar()) { // 检查是否拥有标题栏
            return;
        }

        DoubleClickTextView tvTitle = findViewById(IdRes.tv_title);
        tvTitle.setText(title);
        tvTitle.setOnDoubleClickListener(this);

        if (isBack) {
            // 返回键
            ImageView btnLeft = findViewById(IdRes.btn_left);
            // Tapping the left icon finishes this activity through context.
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
            btnLeft.setVisibility(View.VISIBLE);
        }
    }

    protected void setTitleWithLeftIcon(String title, int resId) {
        if (!hasTitleBar()) { // 检查是否拥有标题栏
            return;
        }
        DoubleClickTextView tvTitle = findViewById(IdRes.tv_title);
        tvTitle.setText(title);
        // 返回键
        ImageView btnLeft = findViewById(IdRes.btn_left);
        btnLeft.setImageResource(resId);
        // Clicks go to this activity's onClick, which is empty here, so a subclass must override
        // it to react.
        btnLeft.setOnClickListener(this);
        btnLeft.setVisibility(View.VISIBLE);

        tvTitle.setOnDoubleClickListener(this);
    }

    protected void setTitleResWithBack(int title, boolean isBack) {
        if (!hasTitleBar()) { // 检查是否拥有标题栏
            return;
        }

        DoubleClickTextView tvTitle = findViewById(IdRes.tv_title);
        tvTitle.setText(getResources().getString(title));
        tvTitle.setOnDoubleClickListener(this);

        if (isBack) {
            // 返回键
            ImageView btnLeft = findViewById(IdRes.btn_left);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
            btnLeft.setVisibility(View.VISIBLE);
        }
    }

    protected void setTitleWithLeftIconAndRightButton(String title, int resId, String right) {
        if (!hasTitleBar()) { // 检查是否拥有标题栏
            return;
        }
        TextView tvTitle = findViewById(IdRes.tv_title);
        ImageView btnLeft = findViewById(IdRes.btn_left);
        Button btnRight = findViewById(IdRes.btn_right_btn);

        tvTitle.setText(title);
        // 返回键
        btnLeft.setImageResource(resId);
        // The image is set first, and a resId of -1 then hides the button, so -1 means no left
        // icon.
        if (resId == -1) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
        }

        // 右键
        btnRight.setText(right);
        btnRight.setVisibility(View.VISIBLE);

        // Both buttons share onClick, and a subclass tells them apart by view id.
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    protected void setTitleWithLeftIconAndRightText(String title, int resLeftId, String right, int resRightId) {
        if (!hasTitleBar()) { // 检查是否拥有标题栏
            return;
        }
        TextView tvTitle = findViewById(IdRes.tv_title);
        ImageView btnLeft = findViewById(IdRes.btn_left);
        // Uses the btn_right_v7 TextView, styled with a background resource, rather than the
        // Button used by the previous helper.
        TextView btnRight = findViewById(IdRes.btn_right_v7);

        tvTitle.setText(title);
        // 返回键
        btnLeft.setImageResource(resLeftId);
        if (resLeftId == -1) {
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
        }

        // 右键
        btnRight.setBackgroundResource(resRightId);
        btnRight.setText(right);
        btnRight.setVisibility(View.VISIBLE);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 加载中显示
     */
    public void showState(int state) {
        if (state == loadingState) { // 全屏
            isLoading = true;

            // The loading view lives in a ViewStub that is inflated on first use, and later calls
            // find ll_base_loading directly. isLoading is set to true even if neither view is
            // found.
            View llLoading = findViewById(IdRes.ll_base_loading);
            if (llLoading == null) {
                ViewStub vsLoading = findViewById(IdRes.vs_loading_view);
                if (vsLoading != null) {
                    vsLoading.inflate();
                    // When the title bar is hidden, the divider line is hidden as well.
                    if (titleBar != null && titleBar.getVisibility() == View.GONE) {
                        View line = findViewById(IdRes.view_line);
                        line.setVisibility(View.GONE);
                    }
                    llLoading = findViewById(IdRes.ll_base_loading);
                }
            }

            if (llLoading != null) {
                llLoading.setVisibility(View.VISIBLE);
                showLoadingIcon();
            }
        } else if (state == titleLoadingState) { // 标题栏
            isLoading = true;
            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                DoubleClickTextView tvTitle = findViewById(IdRes.tv_title);
                // The current title is saved in the view's tag so that hideLoading can put it
                // back.
                tvTitle.setTag(tvTitle.getText());
                tvTitle.setText(getString(StringRes.loading_text));
            }
        }

    }

    private void showLoadingIcon() {
        ImageView ivLoading = findViewById(IdRes.iv_base_loading);
        // Shows the loading drawable as the ImageView's image.
        ivLoading.setImageDrawable(getResources().getDrawable(DrawableRes.bg_loading));
    }

    /**
     * 停止加载
     */
    public void hideLoading() {
        // Without a prior showState, this does nothing. While the loading view shows, it is hidden;
        // otherwise the title is restored.
        if (isLoading) {
            isLoading = false;
            View llLoading = findViewById(IdRes.ll_base_loading);
            // The full-screen view is handled first; the title is restored from its tag only when
            // that view is absent or already hidden.
            if (llLoading != null && llLoading.getVisibility() == View.VISIBLE) {
                // 加载主LL布局
                ImageView ivLoading = findViewById(IdRes.iv_base_loading);
                ivLoading.setBackground(null);

                llLoading.setVisibility(View.GONE);
            } else {
                if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                    // 显示加载中标题
                    DoubleClickTextView tvTitle = findViewById(IdRes.tv_title);
                    tvTitle.setText((String) tvTitle.getTag());
                }
            }
        }
    }

    protected void initStatusBar() {
        // Subclasses may override this to choose another color. It runs only when StatusBarUtil
        // reports support, and onCreate catches any exception it throws.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(statusBarColor), true);
    }

    @Override
    public void onDoubleClick() {
        // 子类根据需要实现
    }
}
