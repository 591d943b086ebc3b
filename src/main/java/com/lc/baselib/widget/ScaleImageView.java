/*
 * Measures its height from the width it is offered and the image ratio set through setImageWidth
 * and setImageHeight. Until both values are positive, it measures like a plain ImageView.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps the width:height ratio of the given image size: it takes the width its
 * parent offers and sets its height from the ratio (a 200x200 image gives square cells).
 */
public class ScaleImageView extends ImageView {

    private int imageWidth;
    private int imageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageWidth(int width) {
        this.imageWidth = width;
        // Asks for a new measure with the updated ratio.
        requestLayout();
    }

    public void setImageHeight(int height) {
        this.imageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (imageWidth > 0 && imageHeight > 0) {
            // Takes the spec's size whatever its mode.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Float math avoids integer division: width 360 with a 400x300 image gives 360*300/400
            // = 270.
            int height = (int) (width * (float) imageHeight / imageWidth);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
