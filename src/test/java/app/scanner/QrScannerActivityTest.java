/*
 * Robolectric tests for the QR round trip between PAGE_Webview and QrScannerActivity. A QRCODE
 * message on the page's bridge starts the scanner for result 10001. showQr then feeds a generated
 * code into the camera preview, the scanner finishes, and its result is handed back to the page,
 * which calls the page's callback. cameraReady must run before a scanner is built, because without
 * a back camera the scanner ends in error.
 */
package app.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.budiyev.android.codescanner.CodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import app.menu.common.web.JsBridge;
import my.gov.norlenix.jkr.PAGE_Webview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

/** Job 17: a page's QR request scans a code and the text goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class QrScannerActivityTest {

    /** Grants what the scanner screens check; with a camera, adds a back-facing one. */
    public static void cameraReady(boolean withCamera) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!withCamera) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing, which the scanner needs in order to open a camera.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Delivers to the scanner's open camera one 640x480 NV21 frame showing a QR code of text. */
    public static void showQr(CodeScanner scanner, String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // An NV21 frame is a 640x480 luma plane followed by interleaved chroma at quarter
        // resolution: 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // The 400x400 code is centred: (640-400)/2 = 120 and (480-400)/2 = 40, so index
            // 640*40+120 maps to module (0,0).
            int x = i % 640 - 120, y = i / 640 - 40;
            boolean dark = i < 640 * 480 && x >= 0 && x < 400 && y >= 0 && y < 400 && code.get(x, y);
            // Luma is 0 for dark modules and 255 elsewhere; every chroma byte is 128, the neutral
            // value, so the frame has no colour.
            frame[i] = (byte) (i >= 640 * 480 ? 128 : dark ? 0 : 255);
        }
        Field camera = CodeScanner.class.getDeclaredField("camera");
        camera.setAccessible(true);
        // The camera is read by reflection because the frame must pass through the scanner's own
        // Camera preview callback; the idle then runs what the decode posts to the main thread.
        shadowOf((Camera) camera.get(scanner)).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickNavigation(Toolbar toolbar) {
        // Clicks every ImageButton child, which includes the toolbar's navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
    }

    static PAGE_Webview page() {
        return Robolectric.buildActivity(PAGE_Webview.class, new Intent().putExtra("paramPageURL", "https://portal.example/p")).setup().get();
    }

    static void assertCancelled(QrScannerActivity scanner) {
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        // The paramRequestCode given at start comes back as sys_request_code even on a cancel.
        assertEquals(3, shadowOf(scanner).getResultIntent().getIntExtra("sys_request_code", -1));
    }

    @Test
    public void pageQrRequestScansAndHandsTextBackToPage() throws Exception {
        cameraReady(true);
        PAGE_Webview page = page();
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        bridge.callBack("{\"APP\":{\"sys_module\":\"QRCODE\",\"sys_request_code\":7}}");
        IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(10001, request.requestCode);
        assertEquals(QrScannerActivity.class.getName(), request.intent.getComponent().getClassName());

        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, request.intent).setup().get();
        showQr(scanner.scanner, "SEAT 42");
        assertTrue(scanner.isFinishing());
        // the page gets the scanner's own result code and data
        shadowOf(page).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Success reaches the page as evaluated JavaScript with status 1, the request code 7 from
        // the bridge message and the text in double quotes.
        assertEquals("bsQRCodeReaderCallback(1, 7, \"SEAT 42\")", shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void scannerErrorOrBackReturnsCancelled() {
        Intent start = new Intent().putExtra("paramRequestCode", 3);
        cameraReady(false);
        QrScannerActivity failed = Robolectric.buildActivity(QrScannerActivity.class, new Intent(start)).setup().get();
        assertCancelled(failed); // no back camera: the scanner reports an error

        PAGE_Webview page = page();
        page.onActivityResult(10001, Activity.RESULT_CANCELED, shadowOf(failed).getResultIntent());
        // The cancel path instead loads a javascript: URL with status 0, request code 3 and empty
        // text.
        assertEquals("javascript:bsQRCodeReaderCallback(0, 3, '')", shadowOf(page.webView).getLastLoadedUrl());

        cameraReady(true);
        QrScannerActivity left = Robolectric.buildActivity(QrScannerActivity.class, new Intent(start)).setup().get();
        // The toolbar's navigation button also finishes the scanner with a cancelled result.
        clickNavigation(left.toolbar);
        assertCancelled(left);
    }
}
