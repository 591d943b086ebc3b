/*
 * Zooming freezes the image matrix that the current scale type produced into baseMatrix, switches
 * to MATRIX, and builds a separate zoomMatrix of scales and pans on top. scale tracks the total
 * zoom between 1 and 4. Going back to 1x, a new drawable or a new scale type restores the saved
 * scale type and drops the zoom. Each touch goes to a ScaleGestureDetector for pinches and then to
 * a GestureDetector for taps, double taps and drags.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (up to 4x) or a double tap, and pan while
 * zoomed. A single tap goes to the OnViewTapListener. At 1x the image is drawn with its own scale
 * type; while zoomed, that picture is scaled around the gesture's focus point.
 */
public class ZoomImageView extends ImageView {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;

    private OnViewTapListener onViewTapListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * baseMatrix is the picture at 1x; zoomMatrix holds zoom and pan in view coordinates.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Non-null only while zoomed; it holds the scale type to put back afterwards.
     */
    private ScaleType restoreScaleType;
    private float scale = 1f;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last event, so zoomBy multiplies it into
                // scale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout, so a double tap never also counts
                // as a single tap.
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(ZoomImageView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The distances are last position minus current, so they are negated to move
                    // the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // While zoomed, drags pan the image instead of paging the parent.
            parent.requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Every touch is consumed, so the view keeps the whole gesture.
        return true;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Drops any zoom first, so the requested type replaces the restored one.
        resetZoom();
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        resetZoom();
        super.setImageDrawable(drawable);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (restoreScaleType == null) {
            // Freeze the picture as the current scale type draws it, then zoom that picture.
            baseMatrix.set(getImageMatrix());
            zoomMatrix.reset();
            restoreScaleType = getScaleType();
            // Calls super to skip this class's setScaleType, which would undo the zoom just
            // started.
            super.setScaleType(ScaleType.MATRIX);
        }
        // Clamps the new total: at scale 3, a factor of 2 gives 4, not 6.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // step is what zoomMatrix still needs, here 4/3, so the scales it has gathered multiply
        // out to the clamped total.
        float step = target / scale;
        scale = target;
        if (scale <= 1f) {
            resetZoom();
            return;
        }
        zoomMatrix.postScale(step, step, focusX, focusY);
        applyZoom();
    }

    private void applyZoom() {
        Matrix matrix = new Matrix(baseMatrix);
        // Zoom and pan apply after the base mapping, so they act in view coordinates.
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    private void resetZoom() {
        // Also reached from the ImageView constructor, before the fields exist.
        if (zoomMatrix == null) {
            return;
        }
        scale = 1f;
        zoomMatrix.reset();
        if (restoreScaleType != null) {
            ScaleType type = restoreScaleType;
            // Cleared first, so the next zoomBy captures a fresh base matrix.
            restoreScaleType = null;
            super.setScaleType(type);
        }
    }
}
