/*
 * Blank view that reserves room for the status bar: it measures to the status bar height when
 * StatusBarUtil says a fake status bar is needed, and to zero height otherwise. The height and the
 * flag are static, so every instance shares the values loaded by the first one constructed.
 */
package com.lc.baselib.widget.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 填充状态栏
 *
 * Fake　伪造
 *
 */
public class FakeStatusBarView extends View {
    private static boolean useFakeStatusBar;
    private static int fakeStatusBarHeight;

    public FakeStatusBarView(Context context) {
        super(context);
        initStatusBarHeight();
    }

    public FakeStatusBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStatusBarHeight();
    }

    public FakeStatusBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStatusBarHeight();
    }

    private void initStatusBarHeight() {
        // Zero means the values are not loaded yet; if the lookup itself returns 0, it runs again
        // for each new instance.
        if (fakeStatusBarHeight == 0) {
            fakeStatusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
            useFakeStatusBar = StatusBarUtil.shouldUseFakeStatusBar();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(useFakeStatusBar ? fakeStatusBarHeight : 0, MeasureSpec.EXACTLY));
    }
}
