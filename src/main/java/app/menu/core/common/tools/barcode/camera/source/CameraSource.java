// Opens the device camera, shows its preview and passes preview frames to a vision detector.
package app.menu.core.common.tools.barcode.camera.source;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Manages the camera together with a detector. Callers set the public settings fields and
 * {@link #frameProcessor}, then call {@link #start(SurfaceHolder)}; preview frames are handed to
 * the detector on a background thread until {@link #stop()}.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private static final String TAG = "CameraSource";

    /** Context used to read the display rotation. */
    public Context context;

    /** Camera facing to open; 0 is {@link Camera.CameraInfo#CAMERA_FACING_BACK}. */
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public int requestedPreviewWidth = 1024;
    public int requestedPreviewHeight = 768;
    public float requestedFps = 30.0f;

    /** Focus mode to set, or null to keep the camera default. Set only if supported. */
    public String focusMode;

    /** Flash mode to set, or null to keep the camera default. Set only if supported. */
    public String flashMode;

    /** The open camera, or null when not started. Guarded by {@link #cameraLock}. */
    public Camera camera;

    /** Guards {@link #camera} and starting and stopping. */
    public final Object cameraLock = new Object();

    /** Receives the preview frames and runs the detector. */
    public FrameProcessingRunnable frameProcessor;

    private Thread processingThread;
    private volatile Size previewSize;
    // Frame rotation as one of the Frame.ROTATION_* values.
    private volatile int rotation;

    /**
     * Creates a camera source. The context may be null here and set through {@link #context}.
     */
    public CameraSource(Context context) {
        this.context = context;
    }

    /**
     * Returns the preview size of the open camera, or null before the camera has started.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Returns the requested camera facing.
     */
    public int getCameraFacing() {
        return facing;
    }

    /**
     * Opens the camera, starts the preview on the given surface and starts passing frames to the
     * detector. Does nothing if the camera is already open.
     *
     * @return this camera source
     * @throws IOException if the camera cannot be found, opened or attached to the surface
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }
            camera = createCamera();
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                releaseCamera();
                throw e;
            }

            if (frameProcessor != null) {
                processingThread = new Thread(frameProcessor, "CameraSource frame processing");
                frameProcessor.setActive(true);
                processingThread.start();
            }
        }
        return this;
    }

    /**
     * Stops the frame processing thread and the preview and releases the camera. Safe to call
     * when not started. The detector is not released; see {@link FrameProcessingRunnable#release()}.
     */
    public void stop() {
        synchronized (cameraLock) {
            if (frameProcessor != null) {
                frameProcessor.setActive(false);
            }
            joinProcessingThread();
            releaseCamera();
        }
    }

    private void joinProcessingThread() {
        Thread thread = processingThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.d(TAG, "Interrupted while waiting for the frame processing thread.");
            }
        }
        processingThread = null;
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.setPreviewCallback(null);
        try {
            camera.setPreviewDisplay(null);
        } catch (IOException e) {
            Log.e(TAG, "Failed to clear the camera preview display.", e);
        }
        camera.release();
        camera = null;
    }

    /**
     * Opens the camera with the requested facing and applies the requested settings.
     */
    private Camera createCamera() throws IOException {
        int cameraId = getIdForRequestedCamera(facing);
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera opened;
        try {
            opened = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + cameraId + ".", e);
        }
        if (opened == null) {
            throw new IOException("Could not open camera " + cameraId + ".");
        }

        try {
            Camera.Parameters parameters = opened.getParameters();

            Camera.Size size = selectPreviewSize(parameters.getSupportedPreviewSizes(),
                    requestedPreviewWidth, requestedPreviewHeight);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                previewSize = new Size(size.width, size.height);
            } else {
                Camera.Size current = parameters.getPreviewSize();
                previewSize = current == null ? null : new Size(current.width, current.height);
            }

            int[] fpsRange = selectFpsRange(parameters.getSupportedPreviewFpsRange(), requestedFps);
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);

            setRotation(opened, parameters, cameraId);

            if (focusMode != null) {
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(focusMode)) {
                    parameters.setFocusMode(focusMode);
                } else {
                    Log.i(TAG, "Focus mode " + focusMode + " is not supported on this device.");
                }
            }
            if (flashMode != null) {
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null && flashModes.contains(flashMode)) {
                    parameters.setFlashMode(flashMode);
                } else {
                    Log.i(TAG, "Flash mode " + flashMode + " is not supported on this device.");
                }
            }

            opened.setParameters(parameters);

            if (frameProcessor != null) {
                final FrameProcessingRunnable processor = frameProcessor;
                opened.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        processor.setNextFrame(data, camera);
                    }
                });
            }
        } catch (RuntimeException e) {
            opened.release();
            throw e;
        }
        return opened;
    }

    /**
     * Returns the id of the first camera with the given facing, or -1 if there is none.
     */
    private static int getIdForRequestedCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the supported size with the smallest summed width and height difference from the
     * requested size, or null if none is listed.
     */
    private static Camera.Size selectPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < minDiff) {
                best = size;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * Returns the supported fps range (scaled by 1000) closest to the requested rate, or null if
     * none is listed.
     */
    private static int[] selectFpsRange(List<int[]> ranges, float requestedFps) {
        if (ranges == null) {
            return null;
        }
        int desired = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int minDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < minDiff) {
                best = range;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * Sets the display orientation and image rotation from the display rotation and the camera's
     * mounting, and records the matching frame rotation.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        int degrees = 0;
        if (context != null) {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
            }
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // compensate for the mirror
        } else {
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // Frame.ROTATION_0..ROTATION_270 are 0..3.
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    /**
     * Takes the latest preview frame and runs the detector on it on the processing thread.
     * Frames that arrive while the detector is busy replace the waiting frame, so only the newest
     * one is processed.
     */
    public class FrameProcessingRunnable implements Runnable {

        private final Detector<?> detector;
        private final long startTimeMillis = SystemClock.elapsedRealtime();
        private final Object lock = new Object();
        private boolean active = true;
        private boolean released;

        private byte[] pendingFrameData;
        private long pendingTimeMillis;
        private int pendingFrameId = 0;

        public FrameProcessingRunnable(Detector<?> detector) {
            this.detector = detector;
        }

        /**
         * Stops the processing loop and releases the detector. Later calls do nothing.
         */
        public void release() {
            synchronized (lock) {
                if (released) {
                    return;
                }
                released = true;
            }
            setActive(false);
            synchronized (cameraLock) {
                joinProcessingThread();
            }
            if (detector != null) {
                detector.release();
            }
        }

        /**
         * Starts or stops the processing loop. Stopping wakes a loop that is waiting for a frame.
         * After {@link #release()} the loop stays inactive.
         */
        public void setActive(boolean active) {
            synchronized (lock) {
                this.active = active && !released;
                if (!active) {
                    pendingFrameData = null;
                }
                lock.notifyAll();
            }
        }

        /**
         * Stores a preview frame as the next one to process, replacing a frame not yet taken.
         */
        public void setNextFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                if (!active) {
                    return;
                }
                pendingTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
                pendingFrameId++;
                pendingFrameData = data;
                lock.notifyAll();
            }
        }

        /**
         * Waits for the next frame and passes it to the detector, until made inactive.
         */
        @Override
        public void run() {
            while (true) {
                Frame outputFrame;
                synchronized (lock) {
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            Log.d(TAG, "Frame processing loop interrupted.", e);
                            return;
                        }
                    }
                    if (!active) {
                        return;
                    }
                    byte[] data = pendingFrameData;
                    pendingFrameData = null;
                    Size size = previewSize;
                    if (data == null || size == null
                            || data.length < size.getWidth() * size.getHeight()) {
                        Log.w(TAG, "Skipping a preview frame that does not match the preview size.");
                        continue;
                    }
                    outputFrame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), size.getWidth(),
                                    size.getHeight(), ImageFormat.NV21)
                            .setId(pendingFrameId)
                            .setTimestampMillis(pendingTimeMillis)
                            .setRotation(rotation)
                            .build();
                }

                // The detector runs outside the lock so new frames can arrive meanwhile.
                try {
                    if (detector != null) {
                        detector.receiveFrame(outputFrame);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Exception thrown from the detector.", t);
                }
            }
        }
    }
}
