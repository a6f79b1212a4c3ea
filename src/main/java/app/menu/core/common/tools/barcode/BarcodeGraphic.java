// Overlay graphic that draws one tracked barcode's bounding box and display value.
package app.menu.core.common.tools.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

import my.gov.norlenix.jkr.lib.barcode.ui.camera.GraphicOverlay;

/**
 * Draws the position and value of one barcode on a {@link GraphicOverlay}. The barcode's bounding
 * box is in preview-frame coordinates and is translated to view coordinates when drawn.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final int[] COLOR_CHOICES = {Color.BLUE, Color.CYAN, Color.GREEN};
    private static int currentColorIndex = 0;

    private final Paint rectPaint;
    private final Paint textPaint;

    /** The most recent barcode seen for this graphic; read by the tap handler. */
    public volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);

        int selectedColor;
        synchronized (BarcodeGraphic.class) {
            currentColorIndex = (currentColorIndex + 1) % COLOR_CHOICES.length;
            selectedColor = COLOR_CHOICES[currentColorIndex];
        }

        rectPaint = new Paint();
        rectPaint.setColor(selectedColor);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(36.0f);
    }

    /**
     * Updates the barcode this graphic shows and requests a redraw.
     */
    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    /**
     * Draws the barcode's bounding box and its display value below the box.
     */
    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current == null) {
            return;
        }
        Rect box = current.getBoundingBox();
        if (box == null) {
            return;
        }

        // translateX mirrors for the front camera, so left and right may swap.
        float x1 = translateX(box.left);
        float x2 = translateX(box.right);
        RectF rect = new RectF(Math.min(x1, x2), translateY(box.top),
                Math.max(x1, x2), translateY(box.bottom));
        canvas.drawRect(rect, rectPaint);

        if (current.displayValue != null) {
            canvas.drawText(current.displayValue, rect.left, rect.bottom, textPaint);
        }
    }
}
