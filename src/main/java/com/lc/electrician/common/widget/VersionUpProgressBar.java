/*
 * Shows download progress as a percentage label above a rounded bar whose filled part carries
 * moving diagonal stripes. setProgress passes the value to RoundProgressView, which widens its bar
 * container to the matching fraction of its own width. It starts a repeating stripe animation
 * while progress is strictly between 0 and 100, and the label is then slid over the bar's end
 * after layout. RoundProgressView builds its children only once it knows its width, so progress
 * set earlier is stored and applied then.
 */
package com.lc.electrician.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lc.baselib.util.DensityUtil;
import com.lc.electrician.R;

public class VersionUpProgressBar extends LinearLayout {

    public RoundProgressView progressView;
    public TextView percentText;
    /**
     * These are static, so every instance shares the two label colors. setProgress always switches
     * back to progressColor, which undoes the failure color.
     */
    private static int progressColor = Color.parseColor("#28d19d");
    private static int failedColor = Color.parseColor("#ff8400");

    public VersionUpProgressBar(Context context) {
        this(context, null);
    }

    public VersionUpProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VersionUpProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The label is added before the bar so it sits above it. Both get the same 20dp side margins,
     * so the label's translation range lines up with the bar's width.
     */
    private void initViews() {
        setOrientation(VERTICAL);

        percentText = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dip2px(getContext(), 20f);
        params.rightMargin = DensityUtil.dip2px(getContext(), 20f);
        percentText.setTextColor(progressColor);
        percentText.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 3f));
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        percentText.setText("0%");
        addView(percentText, params);


        progressView = new RoundProgressView(getContext());
        progressView.setBackgroundResource(R.drawable.bg_version_up_progressbar);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 10f));
        progressView.setMax(100);
        progressParams.leftMargin = DensityUtil.dip2px(getContext(), 20f);
        progressParams.rightMargin = DensityUtil.dip2px(getContext(), 20f);
        addView(progressView, progressParams);
    }

    public void setProgress(final int progress) {
        progressView.setProgress(progress);
        if (progress > 0) {
            //wait progressbar draw
            percentText.post(new Runnable() {
                @Override
                public void run() {
                    percentText.setText("已下载" + progress + "%");
                    // Example: a 600px bar at progress 50 of 100 with an 80px label gives 300 - 40
                    // = 260, inside 0..520, so the label centers over the bar's end. Progress 2
                    // gives -28, clamped to 0, and progress 100 gives 560, clamped to 520.
                    float translationX = progressView.getMeasuredWidth() * (progress * 1.0f / progressView.getMax());
                    float halfTextWidth = percentText.getMeasuredWidth() / 2f;
                    float max = progressView.getMeasuredWidth() - percentText.getMeasuredWidth();
                    percentText.setTranslationX(Math.min(Math.max(translationX - halfTextWidth, 0), max));
                }
            });
        } else {
            percentText.setText("已下载" + progress + "%");
            percentText.setTranslationX(0);
        }
        percentText.setTextColor(progressColor);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only hiding clears the stripe animation, and showing the widget again does not restart
        // it. The next setProgress between 0 and 100 attaches it again, because clearAnimation
        // leaves none attached. colorfulView stays null until the bar first learns its width.
        if (visibility == VISIBLE) return;
        if (progressView != null && progressView.colorfulView != null)
            progressView.colorfulView.clearAnimation();
    }

    /**
     * Through setProgress(0), a built bar shrinks to zero width and its animation is cleared. The
     * label is changed directly, without a post.
     */
    public void setDownloadFailed() {
        progressView.setProgress(0);
        percentText.setText("下载失败");
        percentText.setTranslationX(0);
        percentText.setTextColor(failedColor);
    }

    /**
     * Draws a square of side size, whatever the parent offers, filled with diagonal bands that
     * alternate between two paints. RoundProgressView sizes it to the full bar width and moves it
     * with the translate animation.
     */
    public static class ColorfulView extends View {

        private int size;
        private Paint evenPaint;
        private Paint oddPaint;

        public ColorfulView(Context context, int size, Paint evenPaint, Paint oddPaint) {
            super(context);
            this.size = size;
            this.evenPaint = evenPaint;
            this.oddPaint = oddPaint;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // These triangles are anchored at the top-left corner with legs of size * i / 20 and
            // drawn largest first. Each smaller one covers part of the last and leaves a band size
            // / 20 wide; for example, size 400 gives legs 400, 380, down to 20.
            for (int i = 20; i > 0; i--) {
                Path path = new Path();
                float v = size / 20f * i;
                path.lineTo(0, v);
                path.lineTo(v, 0);
                path.lineTo(0, 0);
                path.close();
                if (i % 2 == 0) {
                    canvas.drawPath(path, evenPaint);
                } else {
                    canvas.drawPath(path, oddPaint);
                }
            }
            // These triangles are anchored at the bottom-right corner and drawn largest first,
            // with i = 0 covering the whole lower half. Parity is flipped against the first loop,
            // so the bands on either side of the main diagonal get different paints.
            for (int i = 0; i < 20; i++) {
                Path path = new Path();
                float v = size / 20f * i;
                path.moveTo(size, size);
                path.lineTo(size, v);
                path.lineTo(v, size);
                path.lineTo(size, size);
                path.close();

                if (i % 2 != 0) {
                    canvas.drawPath(path, evenPaint);
                } else {
                    canvas.drawPath(path, oddPaint);
                }
            }
        }
    }

    public static class RoundProgressView extends FrameLayout {

        private int max = 100;
        private int progress = 0;
        /**
         * Holds the last nonzero measured width. It is 0 until onSizeChanged runs, and
         * barContainer and colorfulView stay null until then.
         */
        private int viewWidth;
        private ViewGroup barContainer;
        private ColorfulView colorfulView;
        private TranslateAnimation shimmerAnimation;

        public RoundProgressView(Context context) {
            this(context, null);
        }

        public RoundProgressView(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.progressBarStyleHorizontal);
        }

        public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMax() {
            return max;
        }

        /**
         * Stores the value even before the bar exists, so initLayout can apply it later. Example:
         * viewWidth 600 at progress 1 of 100 gives 6px, which is raised to the 10dp minimum;
         * progress 0 keeps width 0.
         */
        public void setProgress(int progress) {
            this.progress = progress;
            if (barContainer != null) {
                ViewGroup.LayoutParams layoutParams = barContainer.getLayoutParams();
                int targetWidth = (int) (progress * 1f / max * viewWidth);    // calculate progress width
                layoutParams.width = targetWidth;
                if (layoutParams.width < DensityUtil.dip2px(getContext(), 10f) && progress > 0) {
                    //保持最小宽度
                    layoutParams.width = DensityUtil.dip2px(getContext(), 10f);
                }
                barContainer.setLayoutParams(layoutParams);
                // A value of 100 or more, or 0 or less, detaches the stripe animation and skips
                // starting it.
                if (progress <= 0 || progress >= 100) {
                    //进度条满/未开始 取消进度条动画
                    colorfulView.clearAnimation();
                    return;
                }
                // Start it only when none is attached, so repeated updates do not restart the
                // motion. After a detach released it there is none to start.
                if (colorfulView.getAnimation() == null && shimmerAnimation != null) {
                    colorfulView.setAnimation(shimmerAnimation);
                    colorfulView.startAnimation(shimmerAnimation);
                }
            }
        }

        private void initLayout() {
            // This runs on every width change. The old bar is discarded, and the new one is sized
            // to the stored progress at the end.
            removeAllViews();
            RCRelativeLayout rcRelativeLayout = new RCRelativeLayout(getContext());
            rcRelativeLayout.setRadius(DensityUtil.dip2px(getContext(), 100f));
            Paint evenPaint, oddPaint;
            evenPaint = new Paint();
            oddPaint = new Paint();
            evenPaint.setAntiAlias(true);
            oddPaint.setAntiAlias(true);
            evenPaint.setColor(Color.parseColor("#53DAB1"));
            oddPaint.setColor(Color.parseColor("#28D19D"));
            colorfulView = new ColorfulView(getContext(), viewWidth, evenPaint, oddPaint);
            rcRelativeLayout.addView(colorfulView);
            // The container starts at width 0, and the setProgress call at the end gives it its
            // real width.
            ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(rcRelativeLayout, containerLayoutParams);

            //init progress animation
            this.barContainer = rcRelativeLayout;
            // The resource must be a translate animation, or the cast throws. The duration,
            // interpolator and repeat settings set here override those in the resource.
            shimmerAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.version_up_progress);
            shimmerAnimation.setDuration(6000);
            shimmerAnimation.setInterpolator(new LinearInterpolator());
            shimmerAnimation.setRepeatCount(Animation.INFINITE);
            shimmerAnimation.setRepeatMode(Animation.RESTART);
            // The new stripe view has no animation yet, so a stored progress between 0 and 100
            // starts it here.
            setProgress(progress);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            final int measuredWidth = getMeasuredWidth();
            // Rebuilds only when the width changes to a new nonzero value; height-only changes
            // keep the current bar.
            if (viewWidth == measuredWidth || measuredWidth == 0) return;
            viewWidth = measuredWidth;
            initLayout();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // The animation is cancelled and dropped, and a later width change builds a fresh one
            // in initLayout.
            if (shimmerAnimation != null) {
                if (colorfulView != null)
                    colorfulView.clearAnimation();
                shimmerAnimation.cancel();
                shimmerAnimation = null;
            }
        }

        public int getProgress() {
            return progress;
        }
    }
}
