// Holder for the callback interface a barcode tracker uses to report a status to its screen.
package app.menu.core.common.tools.barcode;

/**
 * Callback types shared by the barcode scanning classes.
 */
public final class CameraCallbacks {

    private CameraCallbacks() {
    }

    /**
     * Receives a status from the barcode scanning components.
     */
    public interface CameraCallback {
        void show(boolean status);
    }
}
