/*
 * Keeps a row of TextView tabs in a horizontal scroll view in step with a ViewPager. setViewPager
 * registers the strip as the pager's page-change listener and builds the tabs. onPageScrolled and
 * onPageSelected update currentTab and currentOffset, which scrollToTab and dispatchDraw read to
 * centre the tab and place the underline. Tab colours change only on selection, while the
 * underline and scroll follow every scroll frame. notifyDataSetChanged must be called again
 * whenever the adapter's pages change.
 */
package com.lc.electrician.common.widget.viewpagetablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lc.baselib.util.DensityUtil;

/**
 * Tab strip for a ViewPager. One tab per page, titled with the adapter's page title; the
 * underline follows the pager while it scrolls, and tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = Color.parseColor("#01CCD4");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager viewPager;
    private int currentTab;
    private float currentOffset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to at least the view's width, so the equal-weight
        // tabs share it when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
        indicatorHeight = DensityUtil.dip2px(context, 2);
        tabPadding = DensityUtil.dip2px(context, 14);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // The listener is removed from a previous pager, so one strip is never driven by two
            // pagers.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter. No adapter or no pages leaves an empty strip.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Clamped so a pager index beyond the rebuilt tab count still points at a real tab.
        currentTab = viewPager != null && count > 0 ? Math.min(viewPager.getCurrentItem(), count - 1) : 0;
        currentOffset = 0;
        updateTabStyles();
        invalidate();
    }

    /**
     * Selects the page at index; ignored while there is no such tab.
     */
    public void setCurrentTab(int index) {
        if (viewPager == null || index < 0 || index >= tabsContainer.getChildCount()) {
            return;
        }
        viewPager.setCurrentItem(index);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentTab ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        // positionOffset runs from 0 to 1 as the pager moves from page position toward position +
        // 1.
        currentOffset = positionOffset;
        scrollToTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        currentOffset = 0;
        // onPageScrolled sets the position too but does not recolour; tab colours change only
        // here.
        updateTabStyles();
        scrollToTab();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void scrollToTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // Centres the tab in the view, shifted by the scroll fraction. A tab at 300 that is 100
        // wide, with offset 0.5 in a view 400 wide, gives 300 + 50 - 150 = 200.
        int target = tab.getLeft() + (int) (currentOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        // Negative targets for the first tabs are raised to 0.
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentOffset > 0) {
            // Between two pages the underline slides from one tab toward the next.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A quarter of the width is trimmed from each side, so the underline covers the middle
        // half; the example above draws from 100 to 200.
        float inset = (right - left) / 4;
        // Drawn after the children along the bottom edge, indicatorHeight (2 dp) tall.
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }
}
