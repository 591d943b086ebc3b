/*
 * Draws a notification badge over the radio button's top compound icon. Callers turn on a plain
 * dot with setRedTagVisibility or set a number with setRedTagCount. Both setters store the value
 * and invalidate, and onDraw paints the badge after the normal button drawing. The badge drawables
 * and the white text paint are loaded once at construction. The icon width used for placement is
 * measured on the first draw that finds a top drawable.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.lc.baselib.AppResources;
import com.lc.baselib.util.DensityUtil;

/**
 * 这个类的作用主要是设置小红点显示
 *
 */
public class MyRadioButton extends AppCompatRadioButton {

    /**
     * When true, the dot is drawn and the count is ignored, as long as the dot drawable loaded.
     */
    private boolean redTagVisible = false;
    private int redTagCount;
    private Drawable dotBorderDrawable,singleDigitBorderDrawable,doubleDigitBorderDrawable,moreDigitBorderDrawable;
    /**
     * Width in pixels of the top icon, cached by onDraw; zero means it has not been measured yet.
     */
    private int redTagWidth;
    private Paint textPaint = new Paint();
    private Context context;

    public MyRadioButton(Context context) {
        super(context);
        this.context = context;
        initDrawables();
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDrawables();
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDrawables();
    }

    private void initDrawables(){
        // Any failure here is swallowed, which leaves the remaining drawables null and the paint
        // only partly set up.
        try {
            dotBorderDrawable = ContextCompat.getDrawable(getContext(), AppResources.DrawableRes.red_point_dot_border);
            singleDigitBorderDrawable = ContextCompat.getDrawable(getContext(),AppResources.DrawableRes.red_point_single_digit_border);
            doubleDigitBorderDrawable = ContextCompat.getDrawable(getContext(),AppResources.DrawableRes.red_point_double_digit_border);
            moreDigitBorderDrawable = ContextCompat.getDrawable(getContext(),AppResources.DrawableRes.red_point_more_border);

            textPaint.setAntiAlias(true);
            textPaint.setColor(getResources().getColor(AppResources.ColorRes.color_ffffff));
            textPaint.setTextSize(DensityUtil.dip2px(getContext(), 12f));

        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Measured once and cached. With no top drawable the width stays zero and the lookup runs
        // again on the next draw.
        if (redTagWidth == 0) {
            Drawable top = getCompoundDrawables()[1];
            if (top != null) {
                Rect r = top.getBounds();
                if (r != null) {
                    redTagWidth = r.right - r.left;
                } else {
                    redTagWidth = top.getIntrinsicWidth();
                }
            }
        }

        // The badge top sits 1dp above the content area, inside the top padding.
        int slideDistance = getPaddingTop() - DensityUtil.dip2px(context, 1f);

        //显示红点
        if (redTagVisible && dotBorderDrawable != null) {
            canvas.save();
            int w = dotBorderDrawable.getIntrinsicWidth();
            int h = dotBorderDrawable.getIntrinsicHeight();

            // The icon is centred, so its right edge is at (width + iconWidth) / 2. The badge is
            // centred on that edge and moved 1dp left, e.g. width 200, icon 40, badge 16, 1dp =
            // 3px gives 120 - 8 - 3 = 109.
            int left = (int) (((float) getWidth() + redTagWidth) / 2f - w / 2f - DensityUtil.dip2px(context, 1f));
            dotBorderDrawable.setBounds(left, slideDistance, left + w, slideDistance + h);
            dotBorderDrawable.draw(canvas);
            canvas.restore();
        } else if (redTagCount > 0) {
            int left = (int) (((float) getWidth() + redTagWidth) / 2f - singleDigitBorderDrawable.getIntrinsicWidth() / 2f - DensityUtil.dip2px(context, 1f));

            canvas.save();
            if (redTagCount > 99) {
                int w = moreDigitBorderDrawable.getIntrinsicWidth();
                int h = moreDigitBorderDrawable.getIntrinsicHeight();

                moreDigitBorderDrawable.setBounds(left, slideDistance, left + w, slideDistance + h);

                moreDigitBorderDrawable.draw(canvas);

                // The text is centred horizontally by half the leftover width and vertically on
                // the badge's middle row.
                drawCenteredText(canvas, "99+", left + (w - textPaint.measureText("99+")) / 2f, slideDistance + h / 2);

                canvas.restore();
            } else {
                int w = singleDigitBorderDrawable.getIntrinsicWidth();
                int h = singleDigitBorderDrawable.getIntrinsicHeight();
                if (redTagCount < 10) {
                    singleDigitBorderDrawable.setBounds(left, slideDistance, left + w, slideDistance + h);
                    singleDigitBorderDrawable.draw(canvas);
                } else {
                    w = doubleDigitBorderDrawable.getIntrinsicWidth();
                    h = doubleDigitBorderDrawable.getIntrinsicHeight();

                    doubleDigitBorderDrawable.setBounds(left, slideDistance, left + w, slideDistance + h);
                    doubleDigitBorderDrawable.draw(canvas);
                }

                // w and h now hold the size of whichever badge was drawn, so the number is centred
                // inside that shape.
                float interval = textPaint.measureText(redTagCount + "");
                drawCenteredText(canvas, redTagCount + "", left + (w - interval) / 2f, slideDistance + h / 2);

                canvas.restore();
            }
        }
    }

    /**
     * 显示小红点
     *
     * @param visible 是否可见
     */
    public void setRedTagVisibility(boolean visible) {
        this.redTagVisible = visible;
        invalidate();
    }

    /**
     * 设置小红点显示的数量。
     *
     * @param number 消息数目
     */
    public void setRedTagCount(int number) {
        this.redTagCount = number;
        invalidate();
    }

    /**
     * 在画布上绘制垂直居中的文字
     */
    public void drawCenteredText(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The baseline offset puts the middle of the font's top-to-bottom box on y. With top -36
        // and bottom 9 the offset is 22.5 - 9 = 13.5, so the glyphs span y - 22.5 to y + 22.5.
        canvas.drawText(text, x, y + ((metrics.bottom - metrics.top) / 2 - metrics.bottom), textPaint);
    }

}
