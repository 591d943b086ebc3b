/*
 * The constructor builds one hint map from the caller's hints, the wanted formats, the character
 * set and a viewfinder callback. run then prepares a Looper and creates the DecodeHandler that
 * uses those hints. getHandler blocks on a latch until that handler exists, so CaptureHandler may
 * ask for it right after start. Each frame is rotated upright, cropped to the framing rectangle by
 * CameraManager and decoded, and is answered with decode_succeeded or decode_failed.
 */
package com.lc.baselib.barcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lc.baselib.AppResources;
import com.lc.baselib.barcode.camera.CameraManager;
import com.lc.baselib.barcode.view.ViewfinderResultPointCallback;
import com.lc.baselib.barcode.view.ViewfinderView;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames. Each frame arrives as message decode; the answer goes
 * back to the CaptureHandler as decode_succeeded (obj the Result, data the thumbnail) or
 * decode_failed. Message quit ends the thread.
 */
final class DecodeThread extends Thread {

    private final Handler captureHandler;
    private final CameraManager cameraManager;
    private final Map<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(Handler captureHandler, ViewfinderView viewfinderView, CameraManager cameraManager,
                 Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet) {
        this.captureHandler = captureHandler;
        this.cameraManager = cameraManager;
        // A fresh EnumMap, so the entries added below never change the caller's map.
        hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // Null or empty formats fall back to a fixed set of common 2D and 1D formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (viewfinderView != null) {
            // Lets the reader report candidate points to the viewfinder view while decoding.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        }
    }

    Handler getHandler() {
        try {
            // Counted down in run once handler is assigned, which also makes that assignment
            // visible to the calling thread.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        // The Looper must exist before the Handler is created on this thread, and Looper.loop
        // blocks until quit.
        Looper.prepare();
        handler = new DecodeHandler();
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private final class DecodeHandler extends Handler {

        private final MultiFormatReader multiFormatReader = new MultiFormatReader();
        private boolean running = true;

        DecodeHandler() {
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            // After quit, messages still in the queue are ignored.
            if (!running) {
                return;
            }
            if (message.what == AppResources.IdRes.decode) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == AppResources.IdRes.quit) {
                running = false;
                Looper.myLooper().quit();
            }
        }

        /**
         * Turns the landscape NV21 frame upright, then decodes the framing rectangle.
         */
        private void decode(byte[] data, int width, int height) {
            // The Y plane alone needs width x height bytes, so shorter or missing data is answered
            // as a failed frame.
            if (data == null || data.length < width * height) {
                Message.obtain(captureHandler, AppResources.IdRes.decode_failed).sendToTarget();
                return;
            }
            byte[] rotated = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates the luminance plane 90 degrees clockwise: source pixel (x, y) lands
                    // in row x, column height - y - 1 of a frame that is height wide. For a 4x3
                    // frame, pixel (0, 0) goes to index 2 and pixel (3, 2) to index 9. Only the
                    // first width x height bytes are filled, and the luminance source reads no
                    // more than that.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // The upright frame has its sides swapped, which matches what getFramingRectInPreview
            // assumes.
            int uprightWidth = height;
            int uprightHeight = width;

            Result rawResult = null;
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(rotated, uprightWidth, uprightHeight);
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // not found in this frame
                } finally {
                    // Reset after every attempt, hit or miss, so state from this frame does not
                    // carry into the next.
                    multiFormatReader.reset();
                }
            }

            if (rawResult != null) {
                Message message = Message.obtain(captureHandler, AppResources.IdRes.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                bundleThumbnail(source, bundle);
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message.obtain(captureHandler, AppResources.IdRes.decode_failed).sendToTarget();
            }
        }

        private void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
            int[] pixels = source.renderThumbnail();
            int width = source.getThumbnailWidth();
            int height = source.getThumbnailHeight();
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compressed to JPEG at quality 50 so the thumbnail can travel in the message Bundle
            // as bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            bundle.putByteArray(CaptureHandler.BARCODE_BITMAP, out.toByteArray());
            // The ratio of thumbnail width to cropped source width, for example 0.5 for a
            // 120-pixel thumbnail of a 240-pixel crop; CaptureHandler passes it on to the
            // activity.
            bundle.putFloat(CaptureHandler.BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
        }
    }
}
