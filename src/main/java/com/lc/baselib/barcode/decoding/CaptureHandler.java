/*
 * Constructing the handler starts the decode thread and the camera preview, then requests the
 * first frame. After that, each decode_failed reply requests another frame. A decode_succeeded
 * reply passes the result and thumbnail to the activity and stops the requests until
 * restart_preview arrives. State records whether a frame is outstanding. quit tears everything
 * down in order: stop the preview, stop the decode thread, then drop replies still queued.
 */
package com.lc.baselib.barcode.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.lc.baselib.AppResources;
import com.lc.baselib.barcode.CaptureActivity;
import com.lc.baselib.barcode.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * Runs the scan loop on the main thread: starts the preview, asks the decode thread for frames and
 * hands a found code to the activity. Messages use the ids restart_preview, decode_succeeded and
 * decode_failed as codes.
 */
public final class CaptureHandler extends Handler {

    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    public CaptureHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                          Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(this, activity.getViewfinderView(), cameraManager, decodeFormats, baseHints, characterSet);
        decodeThread.start();
        // Starting in SUCCESS is what lets the restartPreviewAndDecode call just below issue the
        // first frame request.
        state = State.SUCCESS;

        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == AppResources.IdRes.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == AppResources.IdRes.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = null;
            float scaleFactor = 1.0f;
            if (bundle != null) {
                byte[] compressedBitmap = bundle.getByteArray(BARCODE_BITMAP);
                if (compressedBitmap != null) {
                    // The thumbnail travels as JPEG bytes and is turned back into a Bitmap here;
                    // without those bytes, the activity gets a null bitmap and scale 1.
                    barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                }
                scaleFactor = bundle.getFloat(BARCODE_SCALED_FACTOR, 1.0f);
            }
            activity.handleDecode((Result) message.obj, barcode, scaleFactor);
        } else if (message.what == AppResources.IdRes.decode_failed) {
            // Nothing found in this frame: ask for the next one.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), AppResources.IdRes.decode);
        }
    }

    public void quit() {
        state = State.DONE;
        // Stopping the preview first keeps any further frame from reaching the decode thread while
        // it shuts down.
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), AppResources.IdRes.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second; the decode thread should finish its frame by then.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Results posted before the thread stopped are dropped, so the activity gets no
        // handleDecode call after quitting.
        removeMessages(AppResources.IdRes.decode_succeeded);
        removeMessages(AppResources.IdRes.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Outside SUCCESS this does nothing, so a restart during PREVIEW cannot queue a second
        // frame request.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), AppResources.IdRes.decode);
            activity.drawViewfinder();
        }
    }
}
