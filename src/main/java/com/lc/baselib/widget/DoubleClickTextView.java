/*
 * Sends the TextView's touch events to a GestureDetector and calls the listener on each double
 * tap. Events reach the detector only while a listener is set.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView (used as a screen title) that reports double taps to its listener.
 */
public class DoubleClickTextView extends TextView {

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }

    private OnDoubleClickListener onDoubleClickListener;
    private GestureDetector gestureDetector;

    public DoubleClickTextView(Context context) {
        super(context);
        init(context);
    }

    public DoubleClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector's onTouchEvent return true, so the
                // view keeps getting the events it needs to see a second tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClickListener != null) {
                    onDoubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.onDoubleClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The TextView's own handling runs first, so clicks and selection keep working.
        boolean handled = super.onTouchEvent(event);
        if (onDoubleClickListener != null) {
            // The detector is called before the ||, so it sees every event even when handled is
            // already true.
            return gestureDetector.onTouchEvent(event) || handled;
        }
        return handled;
    }
}
