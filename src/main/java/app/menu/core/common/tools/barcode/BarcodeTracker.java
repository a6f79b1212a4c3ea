// Factory that gives each detected barcode a tracker keeping its graphic on the overlay.
package app.menu.core.common.tools.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import my.gov.norlenix.jkr.lib.barcode.ui.camera.GraphicOverlay;

/**
 * Creates one {@link Tracker} per barcode for a {@link MultiProcessor}. Each tracker shows a
 * {@link BarcodeGraphic} on the overlay while its barcode is seen and removes it once the barcode
 * is missing or gone.
 */
public class BarcodeTracker implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> overlay;

    // Kept for the owning screen. Detection alone does not report through it: the screen's
    // callback finishes the screen, and a barcode is returned only when the user taps it.
    private final CameraCallbacks.CameraCallback callback;

    public BarcodeTracker(GraphicOverlay<BarcodeGraphic> overlay,
                          CameraCallbacks.CameraCallback callback) {
        this.overlay = overlay;
        this.callback = callback;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new GraphicTracker(new BarcodeGraphic(overlay));
    }

    /**
     * Keeps one barcode's graphic on the overlay while the barcode is detected.
     */
    private final class GraphicTracker extends Tracker<Barcode> {

        private final BarcodeGraphic graphic;

        GraphicTracker(BarcodeGraphic graphic) {
            this.graphic = graphic;
        }

        @Override
        public void onNewItem(int id, Barcode item) {
            graphic.barcode = item;
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
            overlay.add(graphic);
            graphic.updateItem(item);
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
            overlay.remove(graphic);
        }

        @Override
        public void onDone() {
            overlay.remove(graphic);
        }
    }
}
