/*
 * Header row for the grab order list, inflating view_grab_page_head into itself whichever
 * constructor is used; GrabOrderHomePageFrg looks up its two sort buttons on it by id.
 */
package com.lc.electrician.grab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.lc.electrician.R;

public class GrabOrderHomePageHeadView extends LinearLayout {
    public GrabOrderHomePageHeadView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public GrabOrderHomePageHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public GrabOrderHomePageHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Passing this LinearLayout as the root attaches the inflated views to it, which is why
     * findViewById on the header finds the sort buttons.
     */
    private void inflateLayout(Context context) {
        View.inflate(context, R.layout.view_grab_page_head,this);
    }
}
