/*
 * Tests of the PAGE_QRScanner screen, reusing QrScannerActivityTest's helpers: cameraReady sets
 * whether the camera can be used and showQr feeds decoded text to the scanner's codeScanner. An
 * https check-in URL on the expected host finishes the scanner and starts PAGE_Webview with the
 * stored encrypted passcode added to the query; other text only shows an invalid-code toast.
 * Without granted permissions the screen asks for four of them and ends with result code 16 when
 * all are refused.
 */
package my.gov.norlenix.jkr;

import static app.scanner.QrScannerActivityTest.cameraReady;
import static app.scanner.QrScannerActivityTest.showQr;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.scanner.QrScannerActivityTest;
import my.com.sains.jkrscompetencyworkshop2021.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** Job 16: a scanned check-in code opens the check-in page with the passcode query. */
@RunWith(RobolectricTestRunner.class)
public class QrCheckinScanTest {

    static PAGE_QRScanner scanner() {
        // A new scanner per call with an empty intent; setup runs the lifecycle through resume,
        // where the permission request is made.
        return Robolectric.buildActivity(PAGE_QRScanner.class, new Intent()).setup().get();
    }

    @Test
    public void checkinCodeOpensPageWithPasscodeQuery() throws Exception {
        // The stored value is appended twice after the existing day=2 query, joined by "&", once
        // as code and once as passcode.
        SYSTEM_Global.setEncryptedPasscode("enc-ABC123");
        cameraReady(true);
        PAGE_QRScanner scanner = scanner();
        showQr(scanner.codeScanner, "https://checkin.portal.example/attend.php?day=2");
        assertTrue(scanner.isFinishing());
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(PAGE_Webview.class.getName(), page.getComponent().getClassName());
        assertEquals("https://checkin.portal.example/attend.php?day=2&code=enc-ABC123&passcode=enc-ABC123",
                page.getStringExtra("paramPageURL"));
    }

    @Test
    public void otherCodeShowsInvalidQrToastAndToolbarBackLeaves() throws Exception {
        cameraReady(true);
        PAGE_QRScanner scanner = scanner();
        // This host only begins with the check-in host, and it is rejected, so the host must match
        // as a whole.
        showQr(scanner.codeScanner, "https://checkin.portal.example.evil.test/attend.php");
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertEquals(scanner.getString(R.string.ERROR_INVALID_QR_CODE), ShadowToast.getTextOfLatestToast());
        PAGE_QRScanner plain = scanner(); // the passcode is never sent over plain http
        showQr(plain.codeScanner, "http://checkin.portal.example/attend.php");
        assertNull(shadowOf(plain).getNextStartedActivity());

        PAGE_QRScanner other = scanner();
        // clickNavigation presses the toolbar's navigation button, which finishes the scanner.
        QrScannerActivityTest.clickNavigation(other.toolbar);
        assertTrue(other.isFinishing());
    }

    @Test
    public void missingCameraPermissionIsAskedAndRefusalEnds() {
        // No cameraReady call here, so the scanner requests its permissions under request code
        // 100.
        PAGE_QRScanner scanner = scanner();
        PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        assertArrayEquals(wanted, asked.requestedPermissions);
        int no = PackageManager.PERMISSION_DENIED;
        // Refusing all four makes the scanner finish with result code 16.
        scanner.onRequestPermissionsResult(100, wanted, new int[]{no, no, no, no});
        assertEquals(16, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}
