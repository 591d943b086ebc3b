/*
 * Tests the barcode scanner screen from login to result on Robolectric. Each test opens the
 * scanner from the main screen's scan button, then either feeds a made-up camera frame or hands it
 * a picked image, and checks what the scanner does with the decoded text. showCode draws a QR code
 * sized to the framing rectangle into a landscape NV21 buffer, placed so that the upright view
 * shows it inside the frame. It then pushes that buffer through the shadow camera's preview
 * callback. The camera is read by reflection because both the frame and the torch checks need the
 * same Camera object the CameraManager opened.
 */
package com.lc.baselib.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lc.baselib.barcode.camera.CameraManager;
import com.lc.baselib.view.WebViewDefAct;
import com.lc.electrician.AppTestBase;
import com.lc.electrician.MainV2Act;
import com.lc.electrician.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

public class CaptureActivityTest extends AppTestBase {

    /** 抢单 tab, scan button: the scanner, its preview surface up and the camera running. */
    private CaptureActivity openScanner() {
        MainV2Act main = logIn();
        // The scan button exists only once the main screen has inflated its tab content, so the
        // click waits for it.
        idleUntil(() -> main.findViewById(R.id.iv_scan_code) != null);
        main.findViewById(R.id.iv_scan_code).performClick();
        CaptureActivity scanner = launch(awaitStarted(CaptureActivity.class));
        // The surface callback is made by hand so the scanner opens the camera and starts
        // previewing before any frame is fed.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.capture_preview_view)).getHolder());
        return scanner;
    }

    private static Camera camera(CaptureActivity scanner) throws Exception {
        // CameraManager keeps its Camera in a private field. The shadow of that exact instance is
        // what receives preview frames and flash settings.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner.getCameraManager());
    }

    /** The camera's next preview frame (landscape NV21): a QR code of the text filling the scanning frame. */
    private static void showCode(CaptureActivity scanner, String text) throws Exception {
        CameraManager cameras = scanner.getCameraManager();
        Camera camera = camera(scanner);
        // The buffer is laid out in the camera's preview size, which is landscape, while the
        // framing rectangle is given in upright coordinates.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        Rect frame = cameras.getFramingRectInPreview();
        // The code is square, so it takes the shorter side of the frame and sits at the frame's
        // top-left corner.
        int side = Math.min(frame.width(), frame.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luma plane followed by a half-height interleaved chroma plane, so it
        // takes w * h * 3 / 2 bytes; 640x480 gives 460800. Only the luma plane is written and the
        // chroma half stays zero.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Upright, this pixel sits at (h - 1 - y, x).
                int cx = h - 1 - y - frame.left, cy = x - frame.top;
                // Pixels outside the side x side square, or on a light module, stay light.
                boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                // 16 and 235 are the video-range black and white luma levels.
                nv21[x + y * w] = (byte) (dark ? 16 : 235);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void plainTextIsShownAndScanningRestartsThenACardCodeReturnsItsValue() throws Exception {
        CaptureActivity scanner = openScanner();
        showCode(scanner, "hello");
        // Plain text is only reported in a toast with this prefix, and the scanner stays open.
        idleUntil(() -> "识别结果:hello".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());

        // The clock moves 5 s so the scanner can resume scanning before the second frame arrives.
        advance(5000);
        showCode(scanner, "http://scanapp.example/n?d=C1234");
        idleUntil(scanner::isFinishing);
        // A link carrying a d parameter closes the scanner with result code 400 and returns the
        // parameter's value under "card".
        assertEquals(400, shadowOf(scanner).getResultCode());
        assertEquals("C1234", shadowOf(scanner).getResultIntent().getStringExtra("card"));
    }

    @Test
    public void flashlightTurnsTheTorchOnThenOff() throws Exception {
        CaptureActivity scanner = openScanner();
        Camera camera = camera(scanner);
        Camera.Parameters parameters = camera.getParameters();
        // The flash modes are declared on the parameters and written back, so the scanner's toggle
        // finds the torch mode supported.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        // The same button switches the torch on and then, on the second click, off again.
        scanner.findViewById(R.id.capture_flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.capture_flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void linkToTheAppsOwnServerOpensInTheWebView() throws Exception {
        CaptureActivity scanner = openScanner();
        String page = "https://api.example/elecworker/auth/get_page?doc_code=privacy";
        showCode(scanner, page);
        // A link on the app's own server closes the scanner and opens the web screen, titled 扫描结果,
        // which loads the link unchanged.
        WebViewDefAct web = launch(awaitStarted(WebViewDefAct.class));
        assertTrue(scanner.isFinishing());
        assertEquals("扫描结果", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view_def)).getLastLoadedUrl());
    }

    /**
     * Native graphics mode makes Android decode the PNG into real pixels, so the decoder sees the
     * code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void codeInAPickedImageIsDecoded() throws Exception {
        CaptureActivity scanner = openScanner();
        File image = new File(app.getCacheDir(), "code.png");
        BitMatrix code = new QRCodeWriter().encode("http://www.scanapp.example?data=D77", BarcodeFormat.QR_CODE, 300, 300);
        // The PNG is drawn with the JVM's imaging classes: black where the matrix is set, white
        // elsewhere.
        BufferedImage png = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                png.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(png, "png", image);
        // Request code 1 with RESULT_OK and a file URI is the reply a picked image arrives with.
        scanner.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idleUntil(scanner::isFinishing);
        assertEquals(400, shadowOf(scanner).getResultCode());
        // The data parameter of this link comes back under "data", with the same result code 400
        // as a card code.
        assertEquals("D77", shadowOf(scanner).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void leavingWhileAPickedImageIsDecodedTakesItsProgressDialogDown() {
        // The scanner is built directly, without logging in. Nothing is written at this path,
        // because the test only checks the progress dialog's lifetime.
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class).setup();
        scanner.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "code.png"))));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Pausing the activity must dismiss the dialog that was still showing.
        scanner.pause();
        assertFalse(progress.isShowing());
    }
}
