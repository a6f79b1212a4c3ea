// View drawn over the camera preview that renders graphics given in preview-frame coordinates.
package my.gov.norlenix.jkr.lib.barcode.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws a set of graphics over the camera preview. Graphics use preview-frame coordinates; the
 * overlay scales them to its own size using the preview size given by
 * {@link #setCameraInfo(int, int, int)}, and mirrors them horizontally for the front camera.
 *
 * <p>Graphics may be added and removed from any thread.
 *
 * @param <T> the graphic type
 */
@SuppressWarnings("deprecation")
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object lock = new Object();
    private int previewWidth;
    private int previewHeight;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    // A set, so adding a graphic that is already shown does not draw it twice.
    private final Set<T> graphics = new LinkedHashSet<>();

    /**
     * One item drawn on the overlay. Subclasses implement {@link #draw(Canvas)} and use the
     * scale and translate helpers to map preview-frame coordinates to view coordinates.
     */
    public static abstract class Graphic {

        private final GraphicOverlay<?> overlay;

        public Graphic(GraphicOverlay<?> overlay) {
            this.overlay = overlay;
        }

        /**
         * Draws the graphic on the given canvas, in view coordinates.
         */
        public abstract void draw(Canvas canvas);

        /** Scales a horizontal length from preview-frame to view coordinates. */
        public float scaleX(float horizontal) {
            return horizontal * overlay.getWidthScaleFactor();
        }

        /** Scales a vertical length from preview-frame to view coordinates. */
        public float scaleY(float vertical) {
            return vertical * overlay.getHeightScaleFactor();
        }

        /** Maps an x coordinate to view coordinates, mirrored for the front camera. */
        public float translateX(float x) {
            if (overlay.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        /** Maps a y coordinate to view coordinates. */
        public float translateY(float y) {
            return scaleY(y);
        }

        /** Requests a redraw of the overlay; safe from any thread. */
        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics.
     */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds a graphic; adding one that is already shown has no effect.
     */
    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Removes a graphic.
     */
    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Returns a copy of the graphics currently shown, in the order they were added.
     */
    public List<T> getGraphics() {
        synchronized (lock) {
            return new ArrayList<>(graphics);
        }
    }

    /**
     * Returns view width divided by preview width, or 1 while either size is unknown.
     */
    public float getWidthScaleFactor() {
        synchronized (lock) {
            int width = getWidth();
            if (previewWidth <= 0 || width <= 0) {
                return 1.0f;
            }
            return (float) width / (float) previewWidth;
        }
    }

    /**
     * Returns view height divided by preview height, or 1 while either size is unknown.
     */
    public float getHeightScaleFactor() {
        synchronized (lock) {
            int height = getHeight();
            if (previewHeight <= 0 || height <= 0) {
                return 1.0f;
            }
            return (float) height / (float) previewHeight;
        }
    }

    /**
     * Returns the camera facing set by {@link #setCameraInfo(int, int, int)}.
     */
    public int getFacing() {
        synchronized (lock) {
            return facing;
        }
    }

    /**
     * Sets the preview size (as shown, so swapped in portrait) and camera facing used to map
     * preview-frame coordinates to view coordinates.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws every graphic.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (T graphic : getGraphics()) {
            graphic.draw(canvas);
        }
    }
}
