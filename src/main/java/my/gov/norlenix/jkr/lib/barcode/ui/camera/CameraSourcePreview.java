// Layout that hosts the camera preview surface and starts the camera source once it is ready.
package my.gov.norlenix.jkr.lib.barcode.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.menu.core.common.tools.barcode.camera.source.CameraSource;

import java.io.IOException;

/**
 * Shows the camera preview in a {@link SurfaceView} it creates as its first child. The camera
 * source starts when a start has been requested and the surface exists, whichever comes last.
 * Other children, such as a {@link GraphicOverlay}, are laid out over the whole view too.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;

    /** Overlay told the preview size and facing when the camera starts; may be null. */
    public GraphicOverlay<?> overlay;

    /** Camera source started by {@link #startIfReady()}. */
    public CameraSource cameraSource;

    /** Whether the camera source should start as soon as the surface is available. */
    public boolean startRequested;

    /** Whether the preview surface exists. */
    public boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Starts the camera source if a start was requested and the surface is available, then sets
     * the overlay's camera info (preview size swapped in portrait) and clears it.
     *
     * @throws IOException if the camera source cannot start
     */
    public void startIfReady() throws IOException {
        if (!surfaceAvailable) {
            // The surface may already exist even if surfaceCreated was not seen by this view.
            Surface surface = surfaceView.getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                surfaceAvailable = true;
            }
        }
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                if (size != null) {
                    int min = Math.min(size.getWidth(), size.getHeight());
                    int max = Math.max(size.getWidth(), size.getHeight());
                    if (isPortraitMode()) {
                        // The camera delivers landscape frames; in portrait they are shown rotated.
                        overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                    } else {
                        overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                    }
                }
                overlay.clear();
            }
            startRequested = false;
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * Lays out every child to fill this view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.layout(0, 0, width, height);
        }
    }

    /**
     * Tracks the surface and starts a requested camera once the surface is created.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
        }
    }
}
