/*
 * Keeps a rounded-rectangle path sized to the view and clips child drawing to it. The path is
 * rebuilt whenever the size or radius changes. dispatchDraw applies it only around the children's
 * drawing, so the layout's own background is not clipped.
 */
package com.lc.electrician.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that clips its children to a rounded rectangle. A radius larger than half the
 * height gives fully round ends.
 */
public class RCRelativeLayout extends RelativeLayout {

    private int radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Corner radius in pixels.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        // Before the first layout, width and height are 0 and the path is empty; onSizeChanged
        // later rebuilds it with the real size.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(w, h);
    }

    private void updatePath(int w, int h) {
        clipPath.reset();
        bounds.set(0, 0, w, h);
        // The radius never exceeds half of the shorter side, so the ends become semicircles.
        float r = Math.min(radius, Math.min(w, h) / 2f);
        clipPath.addRoundRect(bounds, r, r, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        // Restoring the canvas keeps the clip from affecting anything drawn after the children.
        canvas.restoreToCount(save);
    }
}
