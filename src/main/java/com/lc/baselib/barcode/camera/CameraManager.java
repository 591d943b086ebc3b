/*
 * The caller opens the driver with a SurfaceHolder, which picks a preview size, focus mode and
 * torch state. The caller then starts the preview and repeatedly requests single frames, which
 * arrive as messages on a given Handler. Closing stops the preview, releases the camera and clears
 * the cached rectangles. The framing rectangle in screen pixels and its scaled copy in preview
 * pixels are computed lazily and cached until the next configure or close. When only plain auto
 * focus exists, a main-looper runnable re-triggers focusing every two seconds while previewing.
 */
package com.lc.baselib.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the portrait scanner, sizes the preview to the screen, keeps the
 * framing rectangle and hands preview frames to the decoder. Frames come in the camera's landscape
 * orientation; the decoder turns them upright, which is what getFramingRectInPreview maps to.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 1200;
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Point screenResolution;
    private Point cameraResolution;
    private boolean autoFocusLoop;

    private final Handler focusHandler = new Handler(Looper.getMainLooper());
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Installed as a one-shot callback, so it fires for at most one frame per request. It packs
     * width and height into arg1/arg2 and the raw bytes into obj, then clears previewHandler so a
     * stray later frame is not sent again.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            if (cameraResolution != null && handler != null) {
                Message message = handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
                message.sendToTarget();
                previewHandler = null;
            }
        }
    };

    /**
     * Each run starts one focus cycle, and its callback schedules the next run two seconds later,
     * forming a loop. The loop ends when stopPreview removes the pending runnable, or when
     * previewing or autoFocusLoop is false at the next run.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (camera != null && previewing && autoFocusLoop) {
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            focusHandler.postDelayed(focusRunnable, AUTO_FOCUS_INTERVAL_MS);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.w(TAG, "autoFocus failed", e);
                }
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * An already open camera is reused, and only its surface and settings are redone. Otherwise
     * Camera.open() picks the first back-facing camera and returns null if there is none, in which
     * case camera 0 is tried.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                theCamera = Camera.open(0);
            }
            if (theCamera == null) {
                throw new IOException("no camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        configure(theCamera);
    }

    private void configure(Camera theCamera) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenResolution = size;

        Camera.Parameters parameters = theCamera.getParameters();
        // The preview is landscape, so it is matched against the screen with the sides swapped.
        cameraResolution = findBestPreviewSize(parameters, new Point(size.y, size.x));
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);

        // Continuous-picture focus needs no further calls. Plain auto focus sets autoFocusLoop so
        // that startPreview runs focusRunnable. With neither mode available, the focus mode is
        // left unchanged.
        List<String> focusModes = parameters.getSupportedFocusModes();
        autoFocusLoop = false;
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            autoFocusLoop = true;
        }
        // The torch is lit at open only when the front-light preference is ON; AUTO and OFF both
        // switch it off.
        setTorchParameter(parameters,
                FocusMode.fromPreferences(PreferenceManager.getDefaultSharedPreferences(context)) == FocusMode.ON);
        try {
            theCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Camera rejected parameters", e);
        }
        // Frames come in the size the camera really uses.
        Camera.Size actual = theCamera.getParameters().getPreviewSize();
        if (actual != null) {
            cameraResolution = new Point(actual.width, actual.height);
        }
        // Rotates the on-screen preview for portrait; the frame bytes handed to the decoder are
        // still landscape.
        theCamera.setDisplayOrientation(90);
        // Both rectangles depend on the screen and preview sizes just computed, so they are
        // cleared here.
        framingRect = null;
        framingRectInPreview = null;
    }

    /**
     * Skips sizes under 320x240 pixels and scores the rest as four times the aspect-ratio gap plus
     * the relative width gap. For a 1080x1920 screen the target is 1920x1080 (ratio 1.778):
     * 1920x1080 scores 0, 1280x720 scores 640/1920 = 0.333, and 1440x1080 scores 4 x 0.444 + 0.25
     * = 2.03, so the exact match wins. If every size is too small, the current size is used, or
     * else the first listed one.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point target) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size current = parameters.getPreviewSize();
        if (sizes == null || sizes.isEmpty()) {
            // With no list to choose from, the camera's current size is kept, or the target itself
            // if even that is unknown.
            return current == null ? new Point(target.x, target.y) : new Point(current.width, current.height);
        }
        float targetRatio = (float) target.x / target.y;
        Camera.Size best = null;
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width * s.height < 320 * 240) {
                continue;
            }
            float ratioDiff = Math.abs((float) s.width / s.height - targetRatio);
            float sizeDiff = Math.abs(s.width - target.x) / (float) target.x;
            float score = ratioDiff * 4 + sizeDiff;
            if (score < bestScore) {
                bestScore = score;
                best = s;
            }
        }
        if (best == null) {
            best = current != null ? current : sizes.get(0);
        }
        return new Point(best.width, best.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            if (autoFocusLoop) {
                focusHandler.post(focusRunnable);
            }
        }
    }

    public synchronized void stopPreview() {
        // Removed first, so no queued focus cycle runs once previewing is false.
        focusHandler.removeCallbacks(focusRunnable);
        if (camera != null && previewing) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.w(TAG, "cancelAutoFocus failed", e);
            }
            // Dropping the one-shot callback and previewHandler abandons a pending frame request
            // instead of delivering it after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with arg1/arg2 the frame width and
     * height and obj the NV21 bytes.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        // Ignored unless previewing, so a request made before startPreview or after stopPreview
        // delivers nothing.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            setTorchParameter(parameters, on);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "setTorch failed", e);
        }
    }

    public synchronized boolean isTorchOn() {
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /**
     * Leaves the flash mode unchanged when the device does not list the wanted mode, so cameras
     * without a flash are not touched.
     */
    private static void setTorchParameter(Camera.Parameters parameters, boolean on) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    public synchronized void zoomIn() {
        zoomBy(1);
    }

    public synchronized void zoomOut() {
        zoomBy(-1);
    }

    private void zoomBy(int direction) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            int max = parameters.getMaxZoom();
            // Zoom moves in tenths of its range, with a minimum step of one. With max 30 the step
            // is 3, so zooming in from 28 stops at 30; with max 5 the step is 1.
            int step = Math.max(1, max / 10);
            int zoom = Math.max(0, Math.min(max, parameters.getZoom() + direction * step));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "zoom failed", e);
        }
    }

    /**
     * The square scanning frame in screen coordinates, centred horizontally and a little above the
     * middle; null until the camera is open.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            // For a 1080x1920 screen: side = 1080 x 5/8 = 675, which lies inside 240..1200 and the
            // short screen side. Then left = (1080 - 675)/2 = 202 and top = (1920 - 675)/3 = 415,
            // giving (202, 415, 877, 1090).
            int side = screenResolution.x * 5 / 8;
            side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
            side = Math.min(side, Math.min(screenResolution.x, screenResolution.y));
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing rectangle in the coordinates of an upright (rotated) preview frame.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || cameraResolution == null || screenResolution == null) {
                return null;
            }
            // Upright frame: width is the camera's height and height the camera's width.
            int previewWidth = cameraResolution.y;
            int previewHeight = cameraResolution.x;
            Rect rect = new Rect(frame);
            // Each edge scales by preview size over screen size, with integer truncation. With a
            // 1280x720 camera size the upright frame is 720x1280, so the 1080x1920 example maps
            // left 202 to 134, right 877 to 584, top 415 to 276 and bottom 1090 to 726.
            rect.left = rect.left * previewWidth / screenResolution.x;
            rect.right = rect.right * previewWidth / screenResolution.x;
            rect.top = rect.top * previewHeight / screenResolution.y;
            rect.bottom = rect.bottom * previewHeight / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * Luminance of the framing rectangle of an upright frame of the given size; null when the
     * camera is not ready.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // Clamps the rectangle into the frame actually given, so a frame of another size than
        // cameraResolution still yields a crop inside its bounds; the final false means the crop
        // is not mirrored.
        int left = Math.max(0, Math.min(rect.left, width - 1));
        int top = Math.max(0, Math.min(rect.top, height - 1));
        int w = Math.min(rect.width(), width - left);
        int h = Math.min(rect.height(), height - top);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
    }
}
