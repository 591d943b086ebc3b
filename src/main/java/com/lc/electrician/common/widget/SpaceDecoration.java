/*
 * Sets item offsets for a RecyclerView so that grid columns come out equally wide. Columns get
 * spacing between them and altSpacing at the outer edges, and rows get a gap of gridSpacing or
 * spacing. For each child it reads header and footer counts from a BaseQuickAdapter when one is
 * attached. It reads orientation, span count and span index from a staggered, grid or linear
 * layout manager, then derives the side insets from the span index. Header and footer positions
 * return early and get outer insets only when applyOutside is on.
 */
package com.lc.electrician.common.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * desc: RecyclerView Divider
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    /**
     * Row gap for vertical layouts; any value above 0 replaces spacing between rows.
     */
    private int gridSpacing;
    private int altSpacing;
    private int initialIndex = -1;
    private int maxIndex = Integer.MAX_VALUE;
    /**
     * When true, the outer edges take spacing and the width budget subtracts spacing for spanCount
     * + 1 gaps. When false, the outer edges take altSpacing and the budget subtracts spanCount - 1
     * inner gaps plus two altSpacing margins.
     */
    private boolean uniformSpacing = true;
    private boolean includeEdge = true;
    private boolean includeLast = true;
    private boolean applyOutside = false;
    private boolean autoFit = true;
    private boolean includeFooter = true;

    /**
     * Turns uniform spacing off, so the outer edges use altSpacing rather than spacing.
     */
    public SpaceDecoration(int spacing, int gridSpacing, int altSpacing) {
        this.spacing = spacing;
        this.gridSpacing = gridSpacing;
        this.altSpacing = altSpacing;
        uniformSpacing = false;
        autoFit = false;
    }

    /**
     * Controls the top gap on the first item row, or the left gap on the first column when
     * horizontal. Under applyOutside it also controls the header's leading gap.
     */
    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        int headerCount = 0;
        int footerCount = 0;
        int adapterItemCount = 0;
        if (parent.getAdapter() instanceof BaseQuickAdapter) {
            headerCount = ((BaseQuickAdapter) parent.getAdapter()).getHeaderLayoutCount();
            footerCount = ((BaseQuickAdapter) parent.getAdapter()).getFooterLayoutCount();
            // These are adapter positions, so headers occupy 0 to headerCount - 1 and footers
            // occupy the last footerCount positions of this count.
            adapterItemCount = ((BaseQuickAdapter) parent.getAdapter()).getItemCount();
        } else if (parent.getAdapter() != null) {
            adapterItemCount = parent.getAdapter().getItemCount();
        }
        int column = 0;
        int orientation = 0;
        int spanCount = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggerLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            orientation = staggerLayoutManager.getOrientation();
            spanCount = staggerLayoutManager.getSpanCount();
            StaggeredGridLayoutManager.LayoutParams lpp = (StaggeredGridLayoutManager.LayoutParams) child.getLayoutParams();
            column = lpp.getSpanIndex();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            orientation = gridLayoutManager.getOrientation();
            spanCount = gridLayoutManager.getSpanCount();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) child.getLayoutParams();
            column = lp.getSpanIndex();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            orientation = linearLayoutManager.getOrientation();
            // A linear list is treated as a single span, and column stays 0.
            spanCount = 1;
        }
        //for header and footer
        if (position < headerCount || position >= (adapterItemCount - footerCount)) {
            if (applyOutside) {
                if (orientation == OrientationHelper.VERTICAL) {
                    outRect.left = uniformSpacing ? spacing : altSpacing;
                    outRect.right = uniformSpacing ? spacing : altSpacing;
                    outRect.top = includeEdge ? spacing : 0;
                } else {
                    outRect.bottom = uniformSpacing ? spacing : altSpacing;
                    outRect.top = uniformSpacing ? spacing : altSpacing;
                    outRect.left = includeEdge ? spacing : 0;
                }
            }
            return;
        }

        if (orientation == OrientationHelper.VERTICAL) {
            // Example: width 1000, 3 spans, spacing 20, altSpacing 30 and uniformSpacing off leave
            // 1000 - 20 * 2 - 60 = 900 for content. colWidth is then 300, and column 1 starts at
            // left = 30 + 320 = 350.
            int totalSpacing = parent.getWidth() - spacing * (spanCount + (uniformSpacing ? 1: -1)) - (uniformSpacing ? 0:altSpacing*2);
            float colWidth = totalSpacing / (float)spanCount;
            float spanWidth = parent.getWidth() / (float)spanCount;
            float leftEdge = uniformSpacing ? spacing : altSpacing;
            float left = leftEdge + (spacing + colWidth) * column;
            // Offsets are cut from each span's equal share (spanWidth, 333.3 in the example) so
            // every item ends up colWidth wide. Column 0 gets 30/3, column 1 gets 16/17, column 2
            // gets 3/30; truncation can make a gap one pixel short.
            outRect.left = (int)(left - spanWidth*column);
            outRect.right = (int)(spanWidth - outRect.left - colWidth);
            // Example: a count of 7 over 3 spans gives rowCount 2 and rowLimit 2, so positions
            // below 6 pass the row test; a count of 6 gives rowLimit 1.
            int rowCount = adapterItemCount / spanCount;
            if (gridSpacing > 0) {
                // position - headerCount below spanCount marks the first row of real items.
                if (position - headerCount < spanCount && includeEdge) {
                    outRect.top = gridSpacing;    // take only item spacing at top, bottom
                }
                int rowLimit = adapterItemCount % spanCount == 0 ? rowCount -1 : rowCount;
                // While includeFooter is true the row test is bypassed, and the bottom gap depends
                // only on includeLast.
                if ( (position < rowLimit * spanCount || includeFooter) && includeLast) {
                    outRect.bottom = gridSpacing;
                }
            } else {
                if (position - headerCount < spanCount && includeEdge) {
                    outRect.top = spacing;    // take only item spacing at top, bottom
                }
                // With includeFooter true the last-row test is false, so bottom stays 0 only when
                // includeLast is off.
                if ((adapterItemCount - position <= spanCount && !includeFooter) || !includeLast) {
                    // special case, last row
                } else {
                    outRect.bottom = spacing;
                }
            }
        } else { //!!warning: simply deal with column-first-grid, like VERTICAL order.
            // This repeats the vertical computation along the height. top takes the
            // leading-edge value and bottom the trailing one.
            int totalSpacing = parent.getHeight() - spacing * (spanCount + (uniformSpacing ? 1: -1)) - (uniformSpacing ? 0:altSpacing*2);
            float colHeight = totalSpacing / (float)spanCount;
            float spanHeight = parent.getHeight() / (float)spanCount;
            float topEdge = uniformSpacing ? spacing : altSpacing;
            float top = topEdge + (spacing + colHeight) * column;
            outRect.top = (int)(top - spanHeight*column);
            outRect.bottom = (int)(spanHeight - outRect.top - colHeight);
            // The first column of items gets a leading gap, and with includeLast every item gets a
            // trailing gap of spacing.
            if (position - headerCount < spanCount && includeEdge) {
                outRect.left = spacing;
            }
            if (includeLast) {
                outRect.right = spacing;
            }
        }
    }
}
