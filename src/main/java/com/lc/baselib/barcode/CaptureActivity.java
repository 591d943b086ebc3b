/*
 * Barcode scanning screen. It opens the camera once the preview surface exists and lets a
 * CaptureHandler run live decoding. Each decoded text goes through handleResult, which returns it
 * to the caller, opens a whitelisted page, or restarts the preview after a delay. Camera objects
 * are rebuilt in every onResume and released in onPause, and hasSurface decides whether the camera
 * starts at once or from surfaceCreated. Images picked from the gallery are decoded off the main
 * thread by DecodeTask and end in the same handleResult.
 */
package com.lc.baselib.barcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.lc.baselib.AppResources;
import com.lc.baselib.barcode.camera.CameraManager;
import com.lc.baselib.barcode.decoding.CaptureHandler;
import com.lc.baselib.barcode.decoding.ImageDecoder;
import com.lc.baselib.barcode.view.ViewfinderView;
import com.lc.baselib.base.BaseFragAct;
import com.lc.baselib.net.bean.BundleParamsBean;
import com.lc.baselib.permission.PermissionRequester;
import com.lc.baselib.util.ActivityStarter;
import com.lc.baselib.util.StorageUtil;
import com.lc.baselib.util.UrlWhitelist;
import com.lc.baselib.view.WebViewDefAct;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

public class CaptureActivity extends BaseFragAct implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Replaced by a new instance in every onResume and closed in onPause, so references to it must
     * not be kept across a pause.
     */
    private CameraManager cameraManager;
    private CaptureHandler captureHandler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    /**
     * decodeImage starts a task only while this is null; onPause and onDestroy cancel the task and
     * clear the field.
     */
    private DecodeTask decodeTask;
    private ScanAction scanAction;

    private ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed. It survives a pause, so onResume can open
     * the camera without waiting for a callback.
     */
    private boolean hasSurface;
    private String characterSet;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;


    /**
     * Holds a result while no CaptureHandler exists; sendPendingResult sends it once one does.
     */
    private Result pendingResult;
    private Result lastResult;
    private String imagePath;

    /**
     * Handles message 200, with the decoded text in obj, and message 300 for a failure, on the
     * main thread.
     */
    private Handler handler = new MessageHandler(this);

    /**
     * The scanner opens only after storage and camera permissions are granted; if they are denied,
     * onDenied does nothing and no screen opens.
     */
    public static void start(Context context) {
        PermissionRequester.getInstance().attach(context)
                .requestPermissions(new PermissionRequester.PermissionResultCallback() {
                    @Override
                    public void onGranted() {
                        ActivityStarter.start(context, CaptureActivity.class);
                    }

                    @Override
                    public void onDenied() {
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.act_capture;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Keeps the display on while scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitleWithBack(getString(AppResources.StringRes.code_bar), true);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);

        findViewById(AppResources.IdRes.capture_flashlight).setOnClickListener(this);
    }


    @Override
    public boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new manager for each resume, because onPause closed the driver of the previous one.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = findViewById(AppResources.IdRes.capture_viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // Cleared so initCamera builds a fresh CaptureHandler for the new camera.
        captureHandler = null;
        lastResult = null;

        SurfaceView surfaceView = findViewById(AppResources.IdRes.capture_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }

        beepManager.updatePrefs();
        // Must follow the creation of the manager above, since the light manager keeps this
        // instance to switch the torch.
        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        scanAction = ScanAction.NONE;
        decodeFormats = null;
        characterSet = null;

    }

    @Override
    protected void onPause() {
        // The decode handler is shut down before the camera driver is closed further down.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }

        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();

        if (decodeTask != null) {// cancel AsyncTask
            decodeTask.cancel(true);
            // A cancelled AsyncTask skips onPostExecute, where the dialog would otherwise be
            // dismissed, so it is closed here.
            decodeTask.progressDialog.dismiss();
            decodeTask = null;
        }

        cameraManager.closeDriver();

        // Without a surface, onResume added this callback and it is still waiting. Each onResume
        // adds it again, so it is removed here to keep a single registration.
        if (!hasSurface) {
            SurfaceView surfaceView = findViewById(AppResources.IdRes.capture_preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (decodeTask != null) {// cancel AsyncTask
            decodeTask.cancel(true);
            decodeTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;

            // Use volume up/down to zoom
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The volume keys are taken over for zoom, so they don't change the volume while
                // scanning.
                cameraManager.zoomOut();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.zoomIn();
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. The returned URI is turned into a file
        // path and decoded.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri uri = data.getData();
            imagePath = StorageUtil.getPathFromUri(context, uri);
            decodeImage(imagePath, "解析二维码失败");
        }
    }

    /**
     * 解析图片
     *
     * @param imagePath 图片路径
     * @param decodeFailedMsg 解析失败时的提示
     */
    private void decodeImage(String imagePath, String decodeFailedMsg) {
        // A call is ignored while a task is stored, so repeated picks don't start parallel
        // decodes.
        if (decodeTask == null) {
            decodeTask = new DecodeTask(this, imagePath, decodeFailedMsg);
            decodeTask.execute();
        }
    }

    /**
     * 在子线程中异步解析从相册选择的图片中的二维码
     */
    private class DecodeTask extends AsyncTask<Void, Void, Object> {

        private Context context;
        private ProgressDialog progressDialog;
        private String imagePath; //通过相册选择图片后，获取本地的图片路径
        private String errorMessage; //解析失败后提示文字信息

        public DecodeTask(Context context, String imagePath, String errorMessage) {
            this.context = context;
            this.imagePath = imagePath;
            this.errorMessage = errorMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so the user can't dismiss it during decoding; onDecoded or onPause
            // closes it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在扫描...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Runs on a background thread; onDecoded treats a null or empty return as a failure.
            return decode(params);
        }

        protected String decode(Void... params) {
            return ImageDecoder.decode(imagePath);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // Runs on the main thread, so onDecoded and handleResult may touch views and start
            // activities.
            onDecoded((String) obj);
        }

        protected void onDecoded(String decodedString) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (TextUtils.isEmpty(decodedString)) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else {//解析成功
                // A picked image has no raw Result, so in the fallback branch of handleResult no
                // toast is shown, only the preview restart.
                handleResult(null, decodedString);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The flashlight button toggles the torch from its current state.
        cameraManager.setTorch(!cameraManager.isTorchOn());
    }

    class MessageHandler extends Handler {

        private WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200://解析成功
                    handleResult(null, msg.obj.toString());
                    break;
                case 300://解析失败
                    Toast.makeText(activityRef.get(), "解析图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here. initCamera then throws IllegalStateException.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // A second surfaceCreated for the same surface doesn't open the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next onResume waits for surfaceCreated instead of opening the camera
        // directly.
        hasSurface = false;
    }


    /******************** 处理解析的结果 ********************/

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult The contents of the barcode.
     * @param scaleFactor amount by which thumbnail was scaled
     * @param barcode   A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();
        lastResult = rawResult;
        // Shows the decoded frame over the viewfinder; drawViewfinder clears it again.
        viewfinderView.setResultBitmap(barcode);

        beepManager.playBeepSoundAndVibrate();

        // The Result goes along with its parsed text; handleResult uses the Result only for the
        // toast in its fallback branch.
        handleResult(rawResult, ResultParser.parseResult(rawResult).toString());
    }
    protected void handleResult(Result result, String text) {
        // For either short-link prefix, the text is split on "d=" and the piece after the first
        // "d=" returns to the caller as extra "card" with result code 400. For example, text
        // ending in "?d=ABC" yields "ABC". If nothing follows, split drops the trailing empty
        // string, the length is 1, and the code neither finishes nor restarts the preview.
        if (text.startsWith("http://scanapp.example/n?d=") || text.startsWith("http://scanapp-alt.example/n?d=")) {
            String[] card = text.split("d=");
            if (card.length > 1 && !TextUtils.isEmpty(card[1])) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("card", card[1]);
                setResult(400, resultIntent);
                finish();
            }
        } else if (text.startsWith("http://www.scanapp.example?data=") || text.startsWith("http://www.scanapp-alt.example?data=")) {
            // Same as the branch above for the two "data=" prefixes, returned as extra "data".
            String[] card = text.split("data=");
            if (card.length > 1 && !TextUtils.isEmpty(card[1])) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("data", card[1]);
                setResult(400, resultIntent);
                finish();
            }
        } else if (UrlWhitelist.getInstance().isWhitelisted(text)) { //根据web_url白名单判断
            // Any other whitelisted text opens in the in-app web view with a fixed title, and the
            // scanner closes.
            BundleParamsBean bundleParamsBean = new BundleParamsBean();
            bundleParamsBean.addParam("web_url", text);
            //TODO web_title应该是web_url对应的title
            bundleParamsBean.addParam("web_title", "扫描结果");
            ActivityStarter.start(context, WebViewDefAct.class, bundleParamsBean);
            finish();
        } else {
            // Only camera scans carry a Result, so a picked image that matched no rule shows no
            // toast here.
            if (result != null) {
                Toast.makeText(this, "识别结果:" + ResultParser.parseResult(result).toString(), Toast.LENGTH_LONG).show();
            }
            // Live scanning resumes after 5000 ms.
            restartPreviewAfterDelay(5000L);
        }

    }

    /**
     * When no handler exists, for example after onPause, no restart message is sent, but the
     * status view is still reset.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(AppResources.IdRes.restart_preview, delayMS);
        }
        resetStatusView();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    private void resetStatusView() {
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    public void drawViewfinder() {
        viewfinderView.clearResultBitmap();
    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // surfaceCreated only logs a null holder, so the failure is raised here.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A late surface callback after the camera is already open is ignored, so the driver is
        // never opened twice.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // onResume clears the handler, so a new one is normally built for each resume with the
            // current formats, hints and character set.
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // With null arguments this only sends a result stored while no handler existed.
            sendPendingResult(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    private void sendPendingResult(Bitmap bitmap, Result rawResult) {
        // With no handler, the given argument replaces the stored result, and null clears it. With
        // a handler, a non-null argument replaces the stored result, which is then sent as
        // decode_succeeded and cleared, so each stored result goes out once.
        if (captureHandler == null) {
            pendingResult = rawResult;//暂存解析结果
        } else {
            if (rawResult != null) {
                pendingResult = rawResult;
            }
            if (pendingResult != null) {
                Message message = Message.obtain(captureHandler, AppResources.IdRes.decode_succeeded, pendingResult);
                CaptureActivity.this.captureHandler.sendMessage(message);
            }
            pendingResult = null;
        }
    }

    /**
     * The OK button and a cancel both finish the activity through FinishListener.
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(AppResources.StringRes.app_name));
        builder.setMessage(getString(AppResources.StringRes.msg_camera_framework_bug));
        builder.setPositiveButton(AppResources.StringRes.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }


}
