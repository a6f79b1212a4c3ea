/*
 * Click listener that runs the scanner's back handling, which returns an empty cancelled result
 * and closes it.
 */
package app.scanner;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final QrScannerActivity activity;

    public BackClickListener(QrScannerActivity qrScannerActivity) {
        this.activity = qrScannerActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
