// Stand-in for the QR scanning library that no registry serves here; written for this app.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Opens an android.hardware.Camera, shows its preview on a CodeScannerView and decodes
 * each NV21 preview frame with zxing, synchronously inside the preview callback.
 */
public final class CodeScanner {
    /** Every format that zxing's MultiFormatReader can decode. */
    public static final List<BarcodeFormat> ALL_FORMATS = Collections.unmodifiableList(Arrays.asList(
            BarcodeFormat.AZTEC, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
            BarcodeFormat.ITF, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
    public static final List<BarcodeFormat> TWO_DIMENSIONAL_FORMATS = Collections.unmodifiableList(Arrays.asList(
            BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417,
            BarcodeFormat.QR_CODE));
    public static final ScanMode DEFAULT_SCAN_MODE = ScanMode.SINGLE;
    public static final AutoFocusMode DEFAULT_AUTO_FOCUS_MODE = AutoFocusMode.SAFE;
    public static final int CAMERA_BACK = -1;
    public static final int CAMERA_FRONT = -2;

    private final Context context;
    private final CodeScannerView view;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Camera.PreviewCallback previewCallback = (data, cam) -> onFrame(data);

    private int cameraId = CAMERA_BACK;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private boolean autoFocusEnabled = true;
    private long autoFocusInterval = 2000L; // kept for the API; this stand-in does not schedule focus runs
    private ScanMode scanMode = DEFAULT_SCAN_MODE;
    private AutoFocusMode autoFocusMode = DEFAULT_AUTO_FOCUS_MODE;
    private boolean flashEnabled;

    private Camera camera;
    private boolean previewing;
    private boolean decoding;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
        setFormats(ALL_FORMATS);
    }

    /** CAMERA_BACK, CAMERA_FRONT or a camera id; used the next time the camera is opened. */
    public void setCamera(int cameraId) { this.cameraId = cameraId; }
    public void setDecodeCallback(DecodeCallback callback) { decodeCallback = callback; }
    public void setErrorCallback(ErrorCallback callback) { errorCallback = callback; }
    public void setAutoFocusInterval(long intervalMillis) { autoFocusInterval = intervalMillis; }
    public void setScanMode(ScanMode mode) { scanMode = mode; }
    // The three below take effect at once when the camera is open.
    public void setAutoFocusEnabled(boolean enabled) { autoFocusEnabled = enabled; reapplyParameters(); }
    public void setAutoFocusMode(AutoFocusMode mode) { autoFocusMode = mode; reapplyParameters(); }
    public void setFlashEnabled(boolean enabled) { flashEnabled = enabled; reapplyParameters(); }

    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(formats));
        reader.setHints(hints);
    }

    /** Opens the camera if needed and starts preview and decoding; does nothing if already scanning. */
    public void startPreview() {
        boolean wantDecoding = scanMode != ScanMode.PREVIEW;
        if (previewing && decoding == wantDecoding) {
            return;
        }
        try {
            if (camera == null) {
                int id = resolveCameraId();
                camera = Camera.open(id);
                if (camera == null) {
                    throw new RuntimeException("Camera " + id + " could not be opened");
                }
                applyParameters();
                camera.setPreviewDisplay(view.getPreviewView().getHolder());
            }
            decoding = wantDecoding;
            camera.setPreviewCallback(wantDecoding ? previewCallback : null);
            if (!previewing) {
                camera.startPreview();
                previewing = true;
            }
        } catch (Exception e) {
            releaseResources();
            reportError(e);
        }
    }

    /** Stops the preview, removes the frame callback and releases the camera. */
    public void releaseResources() {
        Camera c = camera;
        boolean wasPreviewing = previewing;
        camera = null;
        previewing = false;
        decoding = false;
        if (c == null) {
            return;
        }
        try {
            c.setPreviewCallback(null);
            if (wasPreviewing) {
                c.stopPreview();
            }
        } catch (RuntimeException ignored) {
            // the camera is released below either way
        } finally {
            c.release();
        }
    }

    private int resolveCameraId() {
        if (cameraId >= 0) {
            return cameraId;
        }
        boolean front = cameraId == CAMERA_FRONT;
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        throw new RuntimeException("No " + (front ? "front" : "back") + "-facing camera found");
    }

    private void applyParameters() {
        Camera.Parameters parameters = camera.getParameters();
        if (autoFocusEnabled) {
            String focus = autoFocusMode == AutoFocusMode.CONTINUOUS
                    ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO;
            List<String> supported = parameters.getSupportedFocusModes();
            if (supported != null && supported.contains(focus)) {
                parameters.setFocusMode(focus);
            }
        }
        String flash = flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> supportedFlash = parameters.getSupportedFlashModes();
        if (supportedFlash != null && supportedFlash.contains(flash)) {
            parameters.setFlashMode(flash);
        }
        camera.setParameters(parameters);
    }

    private void reapplyParameters() {
        if (camera == null) {
            return;
        }
        try {
            applyParameters();
        } catch (RuntimeException e) {
            reportError(e);
        }
    }

    private void onFrame(byte[] data) {
        if (!decoding || scanMode == ScanMode.PREVIEW || camera == null || data == null) {
            return;
        }
        Result result;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            if (data.length < width * height) {
                throw new IllegalArgumentException("Preview frame has " + data.length
                        + " bytes, expected at least " + width + "x" + height);
            }
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // no readable code in this frame
        } catch (RuntimeException e) {
            reportError(e);
            return;
        } finally {
            reader.reset();
        }
        if (scanMode == ScanMode.SINGLE) {
            decoding = false;
            camera.setPreviewCallback(null);
        }
        DecodeCallback callback = decodeCallback;
        if (callback != null) {
            callback.onDecoded(result);
        }
    }

    private void reportError(Exception error) {
        ErrorCallback callback = errorCallback;
        if (callback != null) {
            callback.onError(error);
        } else if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        } else {
            throw new RuntimeException(error);
        }
    }
}
