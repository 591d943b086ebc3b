/*
 * Sizes itself and its first child to a fixed width-to-height ratio. It takes the full size its
 * parent offers along one side, chosen by keepWidth, and derives the other side from widthRatio
 * and heightRatio. Both sides go as exact specs to the first child and to LinearLayout's own
 * measuring, so the final measured size is that ratio box. The ratios come from XML attributes or
 * setScale.
 */
package com.lc.electrician.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lc.electrician.R;

public class ScaleLayout extends LinearLayout {

    public int heightRatio = 1;
    public int widthRatio = 1;
    public boolean keepWidth = true;

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read from the ScaleLayout styleable. Both ratios default to 1, which
        // gives a square.
        TypedArray rootTypeArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleLayout);
        widthRatio  = rootTypeArray.getInt(R.styleable.ScaleLayout_widthRatio, 1);
        heightRatio = rootTypeArray.getInt(R.styleable.ScaleLayout_heightRatio, 1);
        keepWidth     = rootTypeArray.getBoolean(R.styleable.ScaleLayout_keepWidth, true);
    }

    /**
     * Only stores the ratios and requests no layout, so they take effect at the next measure pass.
     */
    public void setScale(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so a
        // side with no bound yields a zero-sized box.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int childWidth;
        int childHeight;

        // Example: a measured width of 300 with ratio 16:9 gives a height of 300 * 9 / 16 = 168,
        // because integer division drops the .75.
        if (keepWidth) {
            childWidth = getMeasuredWidth();
            childHeight = childWidth * heightRatio / widthRatio;
        } else {
            childHeight = getMeasuredHeight();
            childWidth = childHeight * widthRatio / heightRatio;
        }

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

        if (getChildCount() >= 1 && (widthRatio >= 1 || heightRatio >= 1)) {
            View childAt = getChildAt(0);
            if (childAt == null) {
                super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
                return;
            }
            childAt.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }
}
