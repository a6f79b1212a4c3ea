package my.gov.norlenix.jkr.lib.barcode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.menu.BaseDrawerActivity;
import app.menu.core.common.tools.barcode.BarcodeGraphic;
import app.menu.core.common.tools.barcode.BarcodeTracker;
import app.menu.core.common.tools.barcode.CameraCallbacks;
import app.menu.core.common.tools.barcode.camera.source.CameraSource;

import java.io.IOException;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.barcode.ui.camera.CameraSourcePreview;
import my.gov.norlenix.jkr.lib.barcode.ui.camera.GraphicOverlay;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

/**
 * Scans barcodes with the camera and returns the tapped barcode to the calling activity.
 */
public final class BarcodeCapture extends BaseDrawerActivity
{

    public CameraSource cameraSource;
    public CameraSourcePreview cameraPreview;
    public GraphicOverlay<BarcodeGraphic> graphicOverlay;

    // helper objects for detecting taps and pinches.
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public boolean started=false;

    public BarcodeCapture(){
        // This screen is shown without the navigation drawer.
        this.drawerMode= BaseDrawerActivity.DrawerMode.NO_DRAWER;

    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Initializes the UI and starts the camera when the required permissions are granted.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        ViewGroup.inflate(this, R.layout.page_barcode_capture_research, mainContentArea);

        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);

        // read parameters from the intent used to launch the activity.
        boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
        boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);

        // Check the required permissions; request them if any is missing
        if(!SystemHelper.hasCameraPermission(this)|| !SystemHelper.hasWriteStoragePermission(this)|| !SystemHelper.hasReadStoragePermission(this)){
            SystemHelper.requestPermissions(this);
        }else {
            startCamera(autoFocus, useFlash);
        }
        // The detectors are created on both paths, so onTouchEvent can use them even while
        // permissions are pending.
        gestureDetector = new GestureDetector(this, new TapListener());
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

    }

    /**
     * Builds the barcode detector and the camera source with the given focus and flash settings.
     */
    @SuppressLint("InlinedApi")
    public final void startCamera(boolean autoFocus, boolean useFlash)
    {
        Context context = getApplicationContext();

        // Whatever status is reported, the tracker's callback closes this screen.
        CameraCallbacks.CameraCallback callback = new CameraCallbacks.CameraCallback()
        {
            @Override
            public void show(boolean status)
            {
                BarcodeCapture.this.finish();
            }
        };

        // A barcode detector is created to track barcodes. The multi-processor passes the
        // detection results to the tracker, which maintains the graphics on screen.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        BarcodeTracker tracker = new BarcodeTracker(graphicOverlay, callback);
        MultiProcessor<Barcode> multiProcessor = new MultiProcessor.Builder<>(tracker).build();

        // set the detector's processor; the detector releases the previous one
        barcodeDetector.setProcessor(multiProcessor);

        if (!barcodeDetector.isOperational())
        {
            // The detector is not operational yet; warn when the device is low on storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver, registerReceiver returns the current sticky broadcast or null.
            // A non-null result means the low-storage condition is active now.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage)
            {
                Toast.makeText(this, R.string.SYSTEM_LOW_STORAGE_ERROR, Toast.LENGTH_LONG).show();
            }
        }

        // determine screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Preview size of 1600x1200, swapped in portrait mode.
        int previewWidth = 1600;
        int previewHeight = 1200;
        boolean isPortraitMode = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(isPortraitMode){
            previewWidth = 1200;
            previewHeight = 1600;
        }

        Context baseContext = this.   getApplicationContext();
        CameraSource source = new CameraSource(null);
        if (baseContext == null) {
            throw new IllegalArgumentException("No context supplied.");
        }
        source.context= baseContext ;
        source.facing=Camera.CameraInfo.CAMERA_FACING_BACK;
        // Each side must lie in 1..1000000. Both fixed sizes above always pass.
        if (previewWidth <= 0 || previewWidth > 1000000 || previewHeight <= 0 || previewHeight > 1000000) {
            throw new IllegalArgumentException("Invalid preview size: " + previewWidth + "x" + previewHeight);
        }
        source.requestedPreviewWidth=previewWidth ;
        source.requestedPreviewHeight=previewHeight;
        source.requestedFps=15.0f;
        // A null focus or flash mode leaves the camera default. The options menu compares against
        // these exact values to pick its titles.
        source.focusMode=(autoFocus ? "continuous-picture" : null);
        source.flashMode=(useFlash ? "torch" : null);
        source.frameProcessor=source.new FrameProcessingRunnable(barcodeDetector);
        // cameraSource is assigned only after every step above succeeds. If one throws, it stays
        // null and onResume skips starting the preview.
        cameraSource = source;

    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume(){
        super.onResume();

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability
                .isGooglePlayServicesAvailable(getApplicationContext());
        // Any code but SUCCESS shows the dialog returned for it, using request code 9001.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dialog = availability
                    .getErrorDialog(this, code, 9001, null);
            dialog.show();
        }

        // cameraSource is null while permissions are pending. The permission dialog pauses this
        // activity, so onResume runs again after startCamera has built the source.
        if (cameraSource != null) {
            try {
                CameraSourcePreview mCameraSourcePreview = this.cameraPreview;
                mCameraSourcePreview.overlay = this.graphicOverlay;
                mCameraSourcePreview.cameraSource = cameraSource;
                mCameraSourcePreview.startRequested = true;
                mCameraSourcePreview.startIfReady();

            } catch (IOException e) {
                // the camera could not be started; release it
                synchronized (cameraSource.cameraLock) {
                    cameraSource.stop();
                    cameraSource.frameProcessor.release();
                }
                cameraSource = null;
            }
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing only stops the preview. The source is kept so onResume can start it again, and
        // it is released in onDestroy.
        CameraSourcePreview cameraSourcePreview = this.cameraPreview;
        if (cameraSourcePreview != null) {
            CameraSource previewSource = cameraSourcePreview.cameraSource;
            if (previewSource != null) {
                previewSource.stop();
            }
        }
    }

    /**
     * Releases the camera source held by the preview.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraSourcePreview cameraSourcePreview = this.cameraPreview;
        if (cameraSourcePreview != null) {
            CameraSource previewSource = cameraSourcePreview.cameraSource;
            if (previewSource != null) {
                synchronized (previewSource.cameraLock) {
                    previewSource.stop();
                    previewSource.frameProcessor.release();
                }
                cameraSourcePreview.cameraSource = null;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_barcode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // the popup reads the camera source, which is null until the camera has started
        if (item.getItemId() == R.id.menu_group && cameraSource != null)
        {

            // The popup is anchored on the toolbar item view, so it needs that view to be laid
            // out.
            final View menuItemView = this.findViewById(R.id.menu_group);
            PopupMenu popup = new PopupMenu(this, menuItemView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_barcode_detail, popup.getMenu());

            // flash title follows the current flash mode
            if(this.cameraSource.flashMode=="torch"){
                popup.getMenu().findItem(R.id.menu_flash_light).setTitle("Flash Light Off");
            }else{
                popup.getMenu().findItem(R.id.menu_flash_light).setTitle("Flash Light On");
            }

            // auto focus title follows the current focus mode
            if(this.cameraSource.focusMode=="continuous-picture"){
                popup.getMenu().findItem(R.id.menu_auto_focus).setTitle("Auto Focus Off");
            }else{
                popup.getMenu().findItem(R.id.menu_auto_focus).setTitle("Auto Focus On");
            }
            // Focus and flash are fixed when startCamera builds the source. To change them, the
            // activity is finished and relaunched with updated extras.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    Boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);

                    Boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);


                    switch (item.getItemId())
                    {
                        case R.id.menu_auto_focus:
                            if (item.getTitle().equals("Auto Focus Off")){
                                item.setTitle("Auto Focus Off");
                                if(cameraSource.focusMode=="continuous-picture") {
                                    autoFocus=false;
                                }
                            }else{
                                item.setTitle("Auto Focus On");
                                if(cameraSource.focusMode==null) {
                                    autoFocus=true;
                                }
                            }
                            break;
                        case R.id.menu_flash_light:

                            if (item.getTitle().equals("Flash Light Off")){

                                item.setTitle("Flash Light Off");
                                if(cameraSource.flashMode=="torch") {
                                    useFlash=false;
                                }
                            }else{
                                item.setTitle("Flash Light On");
                                if(cameraSource.flashMode==null) {
                                    useFlash=true;

                                }
                            }

                            break;


                    }
                    if(useFlash!=null&&autoFocus!=null){
                        finish();
                        startActivity(getIntent().putExtra("AutoFocus", autoFocus).putExtra("UseFlash", useFlash));
                        return true;
                    }
                    return false;
                }
            });
            // show() throws when the popup has no anchor to show at
            popup.show();


        }
        // Every item, including the popup trigger, also goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback for the result from requesting permissions. Starts the camera when all
     * three requested permissions are granted, otherwise finishes the activity.
     *
     * @param requestCode  The request code passed when requesting the permissions.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // All three requested permissions must be granted to start the camera. On refusal,
        // CommonStatusCodes.CANCELED is returned and the caller shows it as an error.
        if (requestCode == SystemHelper.PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
                boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
                startCamera(autoFocus, useFlash);

            } else {
                Toast.makeText(this, this.getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();
                if (!SystemHelper.shouldShowPermissionRationale(this)) {
                    SystemHelper.openAppSettings(this);
                }
                this.setResult(CommonStatusCodes.CANCELED);
                finish();
            }
        }

    }

    /**
     * onTap returns the tapped barcode result to the calling Activity.
     *
     * @param rawX - the raw position of the tap
     * @param rawY - the raw position of the tap.
     * @return true if the activity is ending.
     */
    private boolean onTap(float rawX, float rawY)
    {
        // Find tap point in preview frame coordinates.
        int[] location = new int[2];
        graphicOverlay.getLocationOnScreen(location);
        // Converts screen pixels to preview-frame coordinates by removing the overlay's screen
        // offset and then the scale. Example: rawX 540, overlay left 0, width scale 0.675 gives x
        // 800.
        float x = (rawX - location[0]) / graphicOverlay.getWidthScaleFactor();
        float y = (rawY - location[1]) / graphicOverlay.getHeightScaleFactor();

        // Find the barcode whose center is closest to the tapped point.
        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        // With no graphics, best stays null and the tap is not consumed.
        for (BarcodeGraphic graphic : graphicOverlay.getGraphics())
        {
            Barcode barcode = graphic.barcode;
            if (barcode.getBoundingBox().contains((int) x, (int) y))
            {
                // Exact hit, no need to keep looking.
                best = barcode;
                break;
            }
            float dx = x - barcode.getBoundingBox().centerX();
            float dy = y - barcode.getBoundingBox().centerY();
            // Squared distance ranks candidates the same as true distance, without a square root.
            // Example: dx 3 and dy 4 give 25.
            float distance = (dx * dx) + (dy * dy);  // actually squared distance
            if (distance < bestDistance)
            {
                best = barcode;
                bestDistance = distance;
            }
        }

        if (best != null)
        {
            Intent data = new Intent();
            data.putExtra("Barcode", best);
            // Result code SUCCESS plus the "Barcode" extra is what BarcodeSample treats as success.
            this.setResult(CommonStatusCodes.SUCCESS, data);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Passes touch events to the pinch and tap detectors.
     * @param e the touch event
     * @return true if the event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors are called before the || so each sees every event. Short-circuiting would
        // starve the gesture detector during pinches.
        boolean b = scaleDetector.onTouchEvent(e);
        boolean c = gestureDetector.onTouchEvent(e);
        return b || c || super.onTouchEvent(e);
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap that hits no barcode falls through to the default handling.
            return onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false lets the detector keep accumulating the scale factor from the
            // gesture start. The zoom is applied once, in onScaleEnd.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true is required to receive the rest of the pinch.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            CameraSource source = BarcodeCapture.this.cameraSource;
            // no source while permissions are pending or after the camera failed to start
            if (source == null) {
                return;
            }
            float scaleFactor = detector.getScaleFactor();
            synchronized (source.cameraLock) {
                Camera camera = source.camera;
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters.isZoomSupported()) {
                        int maxZoom = parameters.getMaxZoom();
                        // The +1 offset lets zoom 0 still scale when pinching in, and it is
                        // subtracted again afterwards.
                        int currentZoom = parameters.getZoom() + 1;
                        // zoom in by a tenth of the range per scale step, zoom out proportionally
                        int newZoom = Math.round(scaleFactor > 1.0F ? scaleFactor * (maxZoom / 10) + currentZoom : scaleFactor * currentZoom)
                                - 1;
                        // The result is clamped to the 0..maxZoom range the camera accepts.
                        parameters.setZoom(newZoom >= 0 ? newZoom > maxZoom ? maxZoom : newZoom : 0);
                        source.camera.setParameters(parameters);
                    }
                }
            }
        }
    }
}
