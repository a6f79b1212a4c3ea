/*
 * Drives the barcode sample screen and its capture screen under Robolectric and checks what the
 * capture screen returns. Each test starts with exactly one back-facing camera registered.
 * capture() grants permissions, builds the capture activity and fires the preview surface's
 * callbacks so the camera source starts. detect() feeds barcodes to the screen's processor, tap()
 * touches the screen where a preview-frame point is drawn, and returned() reads the barcode from
 * the finished screen. The tests cover the round trip back to the sample, refused permissions and
 * back press, which barcode a tap picks, zoom clamping, and the flash and focus menu.
 */
package my.gov.norlenix.jkr.lib.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import my.com.sains.jkrscompetencyworkshop2021.R;

/** Job 24: the barcode sample and its capture screen. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureTest {

    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs both before and after every test, so each test sees only camera id 0 facing back and no
     * camera info carries over to the next test.
     */
    @Before
    @After
    public void cameras() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    static BarcodeCapture capture(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        BarcodeCapture c = Robolectric.buildActivity(BarcodeCapture.class, intent).setup().get();
        // CameraSourcePreview adds its SurfaceView as child 0. Calling surfaceCreated on every
        // registered callback lets its SurfaceCallback mark the surface available and run
        // startIfReady, which starts the camera once a start has been requested.
        SurfaceView surface = (SurfaceView) c.cameraPreview.getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        return c;
    }

    static Barcode code(String value, int left, int top, int right, int bottom) {
        Barcode b = new Barcode();
        b.displayValue = b.rawValue = value;
        // Only the top-left and bottom-right corners are set, which is enough to span the box. For
        // example, code("A", 100, 100, 300, 300) covers 100 to 300 on both axes, with its centre
        // at (200, 200).
        b.cornerPoints = new Point[] {new Point(left, top), new Point(right, bottom)};
        return b;
    }

    /** Delivers detections to the screen's own processor, as the detector engine would. */
    @SuppressWarnings("unchecked")
    static void detect(BarcodeCapture c, Barcode... codes) throws Exception {
        // The frame processor keeps its detector in a private field named detector, so reflection
        // is needed to reach the processor the screen installed.
        Field f = c.cameraSource.frameProcessor.getClass().getDeclaredField("detector");
        f.setAccessible(true);
        Object detector = f.get(c.cameraSource.frameProcessor);
        for (Field p : Detector.class.getDeclaredFields()) {
            if (p.getType() != Detector.Processor.class) continue;
            p.setAccessible(true);
            SparseArray<Barcode> items = new SparseArray<>();
            // Keys start at 1, one per barcode, in the order they were passed.
            for (int i = 0; i < codes.length; i++) items.put(i + 1, codes[i]);
            ((Detector.Processor<Barcode>) p.get(detector)).receiveDetections(
                    new Detector.Detections<>(items, new Frame.Metadata(), true));
        }
        // Idles the main looper so graphics posted from the processor reach the overlay before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the screen where the preview-frame point (x, y) is shown. */
    static void tap(BarcodeCapture c, float x, float y) {
        int[] at = new int[2];
        c.graphicOverlay.getLocationOnScreen(at);
        // Converts a preview-frame point into raw screen coordinates using the same scale factors
        // the graphics use. With the overlay at x = 0 and a width factor of 2, preview x = 200
        // becomes raw x = 400.
        float rawX = at[0] + x * c.graphicOverlay.getWidthScaleFactor();
        float rawY = at[1] + y * c.graphicOverlay.getHeightScaleFactor();
        long t = SystemClock.uptimeMillis();
        c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rawX, rawY, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rawX, rawY, 0));
        // Idles for a full second so handlers that the tap posts with a delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Barcode returned(BarcodeCapture c) {
        assertTrue(c.isFinishing());
        // Result code 0 is the value of RESULT_CANCELED, yet the barcode still arrives in the
        // extra named Barcode.
        assertEquals(0, shadowOf(c).getResultCode());
        return shadowOf(c).getResultIntent().getParcelableExtra("Barcode");
    }

    @Test
    public void sampleReadsTappedBarcodeFromCapture() throws Exception {
        BarcodeSample sample = Robolectric.buildActivity(BarcodeSample.class).setup().get();
        sample.autoFocus.setChecked(true);
        sample.findViewById(R.id.read_barcode).performClick();
        ShadowActivity.IntentForResult started = shadowOf(sample).getNextStartedActivityForResult();
        assertEquals(BarcodeCapture.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("AutoFocus", false));
        assertFalse(started.intent.getBooleanExtra("UseFlash", true));

        BarcodeCapture c = capture(started.intent);
        // A previewing camera shows that the surface callbacks fired in capture() really started
        // the camera source.
        assertTrue(shadowOf(c.cameraSource.camera).isPreviewing());
        detect(c, code("EVENT-42", 100, 100, 300, 300));
        assertEquals(1, c.graphicOverlay.getGraphics().size());
        // (200, 200) is the centre of the box from (100, 100) to (300, 300).
        tap(c, 200, 200);
        Barcode back = returned(c);
        assertEquals("EVENT-42", back.displayValue);

        shadowOf(sample).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("EVENT-42", sample.barcodeValue.getText().toString());
        assertEquals(sample.getString(R.string.SYSTEM_BARCODE_SUCCESS), sample.statusMessage.getText().toString());
    }

    @Test
    public void refusedPermissionsReturn16AndBackReturnsNothing() {
        BarcodeSample sample = Robolectric.buildActivity(BarcodeSample.class).setup().get();
        sample.findViewById(R.id.read_barcode).performClick();
        Intent intent = shadowOf(sample).getNextStartedActivityForResult().intent;
        BarcodeCapture c = Robolectric.buildActivity(BarcodeCapture.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(c).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // grantResults follow the order used by SystemHelper.requestPermissions, so CAMERA is
        // granted (0) and the other three are denied (-1).
        c.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {0, -1, -1, -1});
        assertTrue(c.isFinishing());
        assertEquals(16, shadowOf(c).getResultCode());
        shadowOf(sample).receiveResult(intent, 16, null);
        assertEquals("Error reading barcode: CANCELED", sample.statusMessage.getText().toString());

        // capture() grants the permissions, so this second launch starts the camera. Backing out
        // then finishes the screen without a barcode, and the sample shows its failure text.
        BarcodeCapture left = capture(intent);
        left.onBackPressed();
        assertTrue(left.isFinishing());
        shadowOf(sample).receiveResult(intent, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
        assertEquals(sample.getString(R.string.SYSTEM_BARCODE_FAILURE), sample.statusMessage.getText().toString());
    }

    @Test
    public void tapPrefersExactHitElseClosestCentre() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeCapture.class);
        BarcodeCapture c = capture(intent);
        detect(c, code("NEAR", 100, 100, 140, 140), code("WIDE", 150, 0, 470, 600));
        // (160, 125) lies inside WIDE (150..470, 0..600) but outside NEAR (100..140). NEAR's
        // centre (120, 120) is about 40 away and WIDE's centre (310, 300) is about 230 away, so
        // picking WIDE shows that an exact hit beats a closer centre.
        tap(c, 160, 125);
        assertEquals("WIDE", returned(c).displayValue);

        c = capture(intent);
        detect(c, code("LEFT", 0, 0, 100, 100), code("RIGHT", 300, 0, 400, 100));
        // (240, 50) hits neither box. LEFT's centre (50, 50) is 190 away and RIGHT's centre (350,
        // 50) is 110 away, so the closest centre wins.
        tap(c, 240, 50);
        assertEquals("RIGHT", returned(c).displayValue);
    }

    @Test
    public void pinchZoomIsClampedToCameraRange() throws Exception {
        BarcodeCapture c = capture(new Intent(RuntimeEnvironment.getApplication(), BarcodeCapture.class));
        Camera camera = c.cameraSource.camera;
        Camera.Parameters p = camera.getParameters();
        p.set("zoom-supported", "true");
        p.set("max-zoom", "30");
        p.setZoom(0);
        camera.setParameters(p);
        float[] scales = {3f, 20f, 0.5f, 0.01f};
        // Each expected zoom is paired with the scale at the same index. The zoom is not reset
        // between steps, so each step starts from the previous result. A scale of 20 is clamped to
        // max-zoom 30, and 0.01 is clamped to 0.
        int[] zooms = {9, 30, 15, 0};
        for (int i = 0; i < scales.length; i++) {
            shadowOf(c.scaleDetector).setScaleFactor(scales[i]);
            shadowOf(c.scaleDetector).getListener().onScaleEnd(c.scaleDetector);
            assertEquals("scale " + scales[i], zooms[i], camera.getParameters().getZoom());
        }
        // With no camera source, the pinch and the menu click below must return without throwing.
        c.cameraSource = null; // the camera failed to start: pinch and menu do nothing
        shadowOf(c.scaleDetector).getListener().onScaleEnd(c.scaleDetector);
        shadowOf(c).clickMenuItem(R.id.menu_group);
    }

    @Test
    public void flashAndFocusMenuRelaunchWithToggledExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeCapture.class).putExtra("AutoFocus", true);
        BarcodeCapture c = capture(intent);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(c).clickMenuItem(R.id.menu_group);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu's list is searched in the most recently added window, which is where the popup
        // appears.
        List<android.view.View> windows = ((ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(WindowManager.class))).getViews();
        ListView items = findList((ViewGroup) windows.get(windows.size() - 1));
        // The intent has AutoFocus true and no UseFlash, so each item offers the opposite of the
        // current state.
        assertEquals("Auto Focus Off", items.getAdapter().getItem(0).toString());
        assertEquals("Flash Light On", items.getAdapter().getItem(1).toString());
        // Clicking item 1 toggles the flash. The screen finishes and relaunches itself with
        // AutoFocus kept and UseFlash set to true.
        items.performItemClick(null, 1, 1);
        assertTrue(c.isFinishing());
        Intent relaunch = shadowOf(c).getNextStartedActivity();
        assertEquals(BarcodeCapture.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("AutoFocus", false));
        assertTrue(relaunch.getBooleanExtra("UseFlash", false));
    }

    /**
     * Searches depth-first and returns the first ListView found, or null if the tree has none.
     */
    static ListView findList(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ListView) return (ListView) g.getChildAt(i);
            if (g.getChildAt(i) instanceof ViewGroup) {
                ListView l = findList((ViewGroup) g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
