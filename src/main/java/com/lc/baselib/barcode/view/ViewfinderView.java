/*
 * Draws the scanner overlay above the camera preview: a dark mask around the framing rectangle
 * supplied by the CameraManager, a hint line, corner images, a looping scan line and ZXing
 * candidate points. Candidate points arrive through addPossibleResultPoint. On each frame, onDraw
 * swaps out the list of new points, so each point is drawn large in one frame and faded and small
 * in the next. Once setResultBitmap supplies a bitmap, onDraw shows it over the frame and stops
 * scheduling redraws, and clearResultBitmap removes it and restarts the animation. Nothing is
 * drawn until setCameraManager has been called.
 */
package com.lc.baselib.barcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.lc.baselib.AppResources.ColorRes;
import com.lc.baselib.AppResources.DrawableRes;
import com.lc.baselib.barcode.camera.CameraManager;
import com.lc.baselib.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends View {

    private CameraManager cameraManager;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultPointColor;

    /**
     * Distance in pixels between the frame edges and the corner images; it is set to 0 dp, so the
     * corners sit flush with the frame.
     */
    private int cornerInset;
    private Paint paint;
    boolean firstScan = true;
    /**
     * Static, so each constructor overwrites the value that all instances share with its own
     * density-converted size; it sets the scan line's side inset and how far the line extends
     * above its position.
     */
    private static int scanLinePadding;
    private static int scanLineThickness;
    /**
     * Current scan-line position and the bottom at which it wraps, both in canvas pixels;
     * drawScanLine fixes them from the first frame it draws.
     */
    private int scanLineY;
    private int scanLineBottom;
    /**
     * Points gathered since the last frame, guarded by synchronizing on the list itself; onDraw
     * replaces this reference each frame and keeps the old list in lastPossibleResultPoints for
     * one more frame of faded drawing.
     */
    private List<ResultPoint> possibleResultPoints;
    private List<ResultPoint> lastPossibleResultPoints;
    private final int transparentColor;
    private final Context context;


    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        cornerInset = DensityUtil.dip2px(context, 0f);
        scanLinePadding = DensityUtil.dip2px(context, 20f);
        scanLineThickness = DensityUtil.dip2px(context, 3f);

        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();

        transparentColor = resources.getColor(ColorRes.color_00000000);
        maskColor = resources.getColor(ColorRes.color_7f000000);

        resultPointColor = resources.getColor(ColorRes.color_ffbe16);
        possibleResultPoints = new ArrayList<>(5);
        lastPossibleResultPoints = null;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing waits for both a camera manager and a framing rectangle from it.
        if (this.cameraManager == null) {
            return;
        }

        final Rect frame = this.cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }


        drawMaskAndHint(canvas, frame);

        if (this.resultBitmap != null) {
            // Draw the semi-transparent result bitmap over the scanning rectangle
            this.paint.setAlpha(160);
            // The bitmap is scaled into the frame, and this branch posts no redraw, so the
            // animation stops until clearResultBitmap invalidates again.
            canvas.drawBitmap(this.resultBitmap, null, frame, this.paint);
        } else {

            // 绘制边角
            drawCorners(canvas, frame);

            //绘制扫描线
            drawScanLine(canvas, frame);

            // Swap: points added after the new list is installed go to it, while the list drawn
            // now becomes next frame's faded set; with no new points the faded set is dropped.
            List<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new ArrayList<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                this.paint.setAlpha(255);
                this.paint.setColor(this.resultPointColor);
                // Locks the same list object that addPossibleResultPoint locks, so iteration does
                // not overlap an add or a trim.
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are relative to the frame, so they are offset by its
                        // top-left corner.
                        canvas.drawCircle(frame.left + point.getX(), frame.top
                                + point.getY(), 6.0f, this.paint);
                    }
                }
            }
            if (currentLast != null) {
                this.paint.setAlpha(127);
                this.paint.setColor(this.resultPointColor);
                synchronized (currentLast) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top
                                + point.getY(), 3.0f, this.paint);
                    }
                }
            }

            // Request another update after 10 ms, repainting only the scanning frame area,
            // not the entire viewfinder mask.
            this.postInvalidateDelayed(10L, frame.left, frame.top, frame.right,
                    frame.bottom);

        }
    }

    /**
     * 绘制扫描线
     */
    private void drawScanLine(Canvas canvas, Rect frame) {
        // The first frame fixes the travel range; later changes to the frame do not move
        // scanLineBottom.
        if (firstScan) {  // 设置开始、结束、当前位置
            firstScan = false;
            scanLineY = frame.top; //扫描起始
            scanLineBottom = frame.bottom; //扫描结束
        }


        scanLineY += 10; //每次从上一次的位置接着画

        // Example: with top 100 and bottom 400, the line moves to 110, 120 and onward, and on
        // reaching 400 it jumps back to 100.
        if (scanLineY >= scanLineBottom) {
            scanLineY = frame.top; //到达最下边时，回到顶部重新画
        }

        //通过扫描线左右padding、线宽，计算矩形大小
        final android.graphics.Rect rect = new Rect();
        rect.left = frame.left + scanLinePadding;
        rect.right = frame.right - scanLinePadding;
        // The band runs from scanLinePadding above the position to scanLineThickness below it;
        // with 40 px padding and 6 px thickness it is 46 px tall, and the image is stretched
        // across it between the side insets.
        rect.top = scanLineY - scanLinePadding;
        rect.bottom = scanLineY + scanLineThickness;


        //将图片置于矩形中
        canvas.drawBitmap(((BitmapDrawable) (getResources().getDrawable(DrawableRes.scan_green))).getBitmap(), null, rect, paint);


    }

    /**
     * 绘制模糊界面
     */
    private void drawMaskAndHint(Canvas canvas, Rect frame) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 绘制Viewfinder通用遮罩层体外之外的半透明
        paint.setColor(maskColor);
        // Four rectangles cover everything outside the frame, and the right and bottom pieces
        // start one pixel past the frame edges. setColor also resets the paint's alpha, so alpha
        // left over from drawing result points does not affect the mask.
        canvas.drawRect(0, 0, width, frame.top, paint); //TOP
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1,  //LEFT
                paint);
        canvas.drawRect(frame.right + 1, frame.top, width,
                frame.bottom + 1, paint); //RIGHT
        canvas.drawRect(0, frame.bottom + 1, width, height, paint); //BOTTOM

        Paint paintTip = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTip.setColor(Color.WHITE);
        paintTip.setTextSize(DensityUtil.dip2px(context, 14));


        String s = "把二维码放入框中，即可自动扫描";
        // The hint's baseline sits 50 dp above the frame top, and the text starts 15 dp in from
        // the frame's left edge.
        canvas.drawText(s, frame.left + DensityUtil.dip2px(context, 15), frame.top - DensityUtil.dip2px(context, 50), paintTip);
    }

    /**
     * 绘制边角
     */
    private void drawCorners(Canvas canvas, Rect frame) {
        // 绘制边角
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);

        Resources res = getResources();
        // The four corner bitmaps are decoded on every draw call and recycled once drawn.
        Bitmap topLeft = BitmapFactory.decodeResource(res, DrawableRes.scan_corner_top_left);
        Bitmap topRight = BitmapFactory.decodeResource(res, DrawableRes.scan_corner_top_right);
        Bitmap bottomLeft = BitmapFactory.decodeResource(res, DrawableRes.scan_corner_bottom_left);
        Bitmap bottomRight = BitmapFactory.decodeResource(res, DrawableRes.scan_corner_bottom_right);

        canvas.drawBitmap(topLeft, frame.left + cornerInset, frame.top + cornerInset, paint);
        canvas.drawBitmap(topRight, frame.right - cornerInset - topRight.getWidth(), frame.top + cornerInset, paint);
        // The bottom corners are placed 2 pixels lower than a flush fit.
        canvas.drawBitmap(bottomLeft, frame.left + cornerInset, frame.bottom - cornerInset - bottomLeft.getHeight() + 2, paint);
        canvas.drawBitmap(bottomRight, frame.right - cornerInset - bottomRight.getWidth(), frame.bottom - cornerInset - bottomRight.getHeight() + 2, paint);

        topLeft.recycle();
        topRight.recycle();
        bottomLeft.recycle();
        bottomRight.recycle();
    }


    public void clearResultBitmap() {
        // The field is cleared before the bitmap is recycled, so onDraw falls back to the animated
        // branch; invalidate triggers that branch, which then posts its own follow-up redraws.
        Bitmap current = resultBitmap;
        this.resultBitmap = null;
        if (current != null) {
            current.recycle();
        }
        invalidate();
    }

    public void setResultBitmap(Bitmap bitmap) {
        // Any previous bitmap is replaced here without being recycled.
        this.resultBitmap = bitmap;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // Locks whichever list is current at the moment of the call, since onDraw may swap in a
        // new one. Past 20 entries only the newest 10 are kept: at size 21 the first 11 are
        // removed.
        List<ResultPoint> points = this.possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            if (size > 20) {
                // trim it
                points.subList(0, size - 10).clear();
            }
        }
    }

}
