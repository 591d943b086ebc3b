/*
 * A ViewPager that runs the normal paging touch logic but swallows any Exception thrown while
 * handling intercept and touch events.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 忽略触摸事件处理中抛出的异常.
 *
 */

public class NoTouchErrorViewPager extends ViewPager {

    public NoTouchErrorViewPager(Context context) {
        super(context);
    }

    public NoTouchErrorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On an exception the default false is returned, so the event is neither intercepted nor
        // consumed.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(event);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch (Exception e) {
        }
        return result;
    }

}
