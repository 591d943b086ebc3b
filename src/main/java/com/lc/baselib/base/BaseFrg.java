/*
 * Base fragment that mirrors the base activity. It builds its root view once, optionally wrapping
 * the subclass layout under the shared title bar, and keeps that root when the fragment's view is
 * re-created. onCreateView inflates the root and calls initView only the first time; later calls
 * detach the cached root from its old parent and return it, so state set up in initView survives.
 * findView searches inside that root and is used by showState, showLoadingIcon and hideLoading,
 * which toggle an animated full-screen loading view or a loading title.
 */
package com.lc.baselib.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lc.baselib.AppResources.DrawableRes;
import com.lc.baselib.AppResources.IdRes;
import com.lc.baselib.AppResources.LayoutRes;
import com.lc.baselib.AppResources.StringRes;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.widget.DoubleClickTextView;

public abstract class BaseFrg extends Fragment implements OnClickListener, OnLongClickListener, DoubleClickTextView.OnDoubleClickListener {
    private static final String TAG = "BaseFrg";

    /**
     * Returns null until onCreateView has produced a root; because of the unchecked cast, a wrong
     * target type fails with a ClassCastException at the caller's assignment.
     */
    public final <T extends View> T findView(int resId) {
        if (rootView != null) {
            return (T) rootView.findViewById(resId);
        } else {
            return null;
        }
    }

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
    /**
     * 标题加载状态
     */
    public int titleLoadingState = 3;

    public int emptyState = 4;

    protected Context context;
    /**
     * 父布局
     */
    private LinearLayout baseLayout;
    private View rootView;

    /**
     * 标题
     */
    private RelativeLayout titleBar;

    /**
     * The title bar's fake_status_bar view, set only when the title bar is inflated and null
     * otherwise.
     */
    protected View fakeStatusBar;


    private BundleParamsBean paramsBean;

    /**
     * 标题栏高度
     */
    protected int titleBarHeight;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is the hosting activity, which the back-button listeners cast to Activity to
        // finish it.
        context = getActivity();
        paramsBean = BundleParamsBean.getParamsBean(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tag is set to true once the root is built, so a cached root is reused. A view may
        // have only one parent, so it is removed from its old container before the framework
        // attaches it again.
        if ((rootView != null) && ((boolean) rootView.getTag())) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // 看是否有标题栏
            if (hasTitleBar()) {
                // container supplies the layout params, but the view is not attached to it because
                // the fragment framework adds the view itself.
                rootView = inflater.inflate(LayoutRes.act_base, container, false);
                initTitleBar(rootView);
            } else {
                rootView = inflater.inflate(getLayoutId(), container, false);
            }

            // rootView is assigned before initView, so subclasses can call findView and the title
            // helpers inside it.
            rootView.setTag(true);
            initView(savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // rootView is not released here, which is what lets onCreateView reuse it.
        super.onDestroyView();
    }

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract boolean hasTitleBar();

    private void initTitleBar(View rootView) {
        ViewStub vsTitleBar = rootView.findViewById(IdRes.vs_title_bar);
        vsTitleBar.inflate();

        titleBar = rootView.findViewById(IdRes.title_bar);
        // Both views are looked up after the stub is inflated, since both come from it.
        fakeStatusBar = rootView.findViewById(IdRes.fake_status_bar);

        titleBar.setVisibility(hasTitleBar() ? View.VISIBLE : View.GONE);

        baseLayout = rootView.findViewById(IdRes.base_layout);
        // The content is inflated without a parent, so MATCH_PARENT params are supplied when it is
        // added below the title bar.
        View contentView = View.inflate(getActivity(), getLayoutId(), null);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.addView(contentView, contentParams);

        // Records the title bar's height after the first layout pass and removes itself;
        // titleBarHeight is 0 until then.
        titleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleBarHeight = titleBar.getMeasuredHeight();
            }
        });
    }

    protected void setTitleWithBack(String title, boolean isBack) {
        if (!hasTitleBar()) { // 检查是否拥有标题栏
            return;
        }
        DoubleClickTextView tvTitle = rootView.findViewById(IdRes.tv_title);
        tvTitle.setText(title);
        if (isBack) {
            // 返回键
            ImageView btnLeft = rootView.findViewById(IdRes.btn_left);
            // The back icon finishes the whole hosting activity, not just this fragment.
            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
            btnLeft.setVisibility(View.VISIBLE);
        }
        tvTitle.setOnDoubleClickListener(this);
    }

    protected void setTitleResWithBack(int title, boolean isBack) {
        if (!hasTitleBar()) { // 检查是否拥有标题栏
            return;
        }

        DoubleClickTextView tvTitle = rootView.findViewById(IdRes.tv_title);
        tvTitle.setText(getResources().getString(title));

        if (isBack) {
            // 返回键
            ImageView btnLeft = rootView.findViewById(IdRes.btn_left);
            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
            btnLeft.setVisibility(View.VISIBLE);
        }
        tvTitle.setOnDoubleClickListener(this);
    }


    /**
     * 加载中显示
     */
    public void showState(int state) {
        if (state == loadingState) { // 全屏
            isLoading = true;

            // The loading view comes from a stub inflated on first use, and after that it is found
            // directly.
            View llLoading = findView(IdRes.ll_base_loading);
            if (llLoading == null) {
                ViewStub vsLoading = findView(IdRes.vs_loading_view);
                if (vsLoading != null) {
                    vsLoading.inflate();
                    llLoading = findView(IdRes.ll_base_loading);
                    if (titleBar != null && titleBar.getVisibility() == View.GONE) {
                        View line = findView(IdRes.view_line);
                        line.setVisibility(View.GONE);
                    }
                }
            }
            if (llLoading != null) {
                llLoading.setVisibility(View.VISIBLE);
                // The animation is started only while the fragment is attached to its activity.
                if (isAdded()) {
                    showLoadingIcon();
                }
            }
        } else if (state == titleLoadingState) { // 标题栏
            isLoading = true;
            if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                DoubleClickTextView tvTitle = findView(IdRes.tv_title);
                // The title is saved in its tag for hideLoading, and any visible subtitle is
                // hidden while the loading text shows.
                tvTitle.setTag(tvTitle.getText());
                tvTitle.setText(getString(StringRes.loading_text));
                TextView tvSubTitle = rootView.findViewById(IdRes.tv_sub_title);
                if (tvSubTitle != null && tvSubTitle.getVisibility() == View.VISIBLE) {
                    tvSubTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showLoadingIcon() {
        ImageView iv = findView(IdRes.iv_base_loading);
        iv.setBackgroundResource(DrawableRes.bg_loading);//loading是作为背景在ImageView上显示，setImageResource则会替换原来的图片
        // The cast requires the background to be an Animatable drawable, and start is skipped if
        // the animation is already running.
        Animatable animateDrawable = (Animatable) iv.getBackground();
        if (!animateDrawable.isRunning()) {
            animateDrawable.start();
        }
    }

    /**
     * 停止加载
     */
    public void hideLoading() {
        if (isLoading) {
            isLoading = false;
            // The full-screen view is handled first; the title is restored only when that view is
            // absent or already hidden.
            View llLoading = findView(IdRes.ll_base_loading);
            if (llLoading != null && llLoading.getVisibility() == View.VISIBLE) {
                // 加载主LL布局
                ImageView ivLoading = findView(IdRes.iv_base_loading);
                ivLoading.setBackgroundResource(DrawableRes.bg_loading);//loading是作为背景在ImageView上显示，setImageResource则会替换原来的图片
                // The loading animation is stopped before the view is hidden.
                Animatable animationDrawable = (Animatable) ivLoading.getBackground();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }

                llLoading.setVisibility(View.GONE);
            } else {
                if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
                    // 显示加载中标题
                    DoubleClickTextView tvTitle = findView(IdRes.tv_title);
                    tvTitle.setText((String) tvTitle.getTag());

                    // 副标题有内容时恢复显示
                    TextView tvSubTitle = rootView.findViewById(IdRes.tv_sub_title);
                    // The subtitle is shown again whenever it has text, even if it was already
                    // hidden before showState.
                    if (tvSubTitle != null && !TextUtils.isEmpty(tvSubTitle.getText())) {
                        tvSubTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses unconsumed, so normal click handling still happens.
        return false;
    }

    @Override
    public void onDoubleClick() {
        // 子类根据需要实现
    }
}
