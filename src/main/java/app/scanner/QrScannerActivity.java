/*
 * Scans QR and other barcodes in an activity without a drawer. onCreate inflates the layout, reads
 * the request code, and either starts scanning or asks for permissions, whose result starts
 * scanning or cancels. A decode returns the text with RESULT_OK; errors, back and the close icon
 * return an empty result with RESULT_CANCELED. Every exit sets sys_request_code. The preview
 * starts in onResume and resources are freed in onPause.
 */
package app.scanner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.menu.BaseDrawerActivity;
import app.menu.common.intent.ExtrasReader;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.budiyev.android.codescanner.ScanMode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.List;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

public class QrScannerActivity extends BaseDrawerActivity {
    public CodeScanner scanner;
    /**
     * Read from the launching intent and echoed back as sys_request_code so the caller can match
     * the result.
     */
    public int requestCode;
    public ExtrasReader paramHelper = new ExtrasReader();

    public QrScannerActivity() {
        this.drawerMode = DrawerMode.NO_DRAWER;
    }

    /**
     * Builds the scanner for the back camera with all formats, autofocus every 2000 ms and flash
     * off, and stores it in scanner. It does not start the preview; onResume or a tap on the view
     * does.
     */
    public final void startScanning() {
        CodeScannerView scannerView = this.findViewById(R.id.scanner_view);
        List<BarcodeFormat> formats = CodeScanner.ALL_FORMATS;
        ScanMode scanMode = CodeScanner.DEFAULT_SCAN_MODE;
        AutoFocusMode autoFocusMode = CodeScanner.DEFAULT_AUTO_FOCUS_MODE;

        // SAFE overrides the default auto-focus mode read just above.
        autoFocusMode = AutoFocusMode.SAFE;

        DecodeCallback decodeCallback = new DecodeCallback() {
            public final void onDecoded(final Result result) {
                // Scanner callbacks may arrive off the main thread, so setting the result and
                // finishing are moved to the UI thread.
                QrScannerActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        // The launching intent itself is reused as the result data, so its
                        // original extras travel back with the result.
                        Intent intent = QrScannerActivity.this.getIntent();
                        // Concatenating with "" turns a null text into "null" rather than a null
                        // extra.
                        intent.putExtra("result", "" + result.getText());
                        intent.putExtra("sys_request_code", QrScannerActivity.this.requestCode);
                        QrScannerActivity.this.setResult(RESULT_OK, intent);
                        QrScannerActivity.this.finish();
                    }
                });
            }
        };
        ErrorCallback exceptionCallback = new ErrorCallback() {
            public final void onError(final Exception exception) {
                QrScannerActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        Intent intent = QrScannerActivity.this.getIntent();
                        intent.putExtra("result", "");
                        intent.putExtra("sys_request_code", QrScannerActivity.this.requestCode);
                        QrScannerActivity.this.setResult(RESULT_CANCELED, intent);
                        QrScannerActivity.this.finish();
                    }
                });
            }
        };
        CodeScanner codeScanner = new CodeScanner(this, scannerView);
        codeScanner.setCamera(CodeScanner.CAMERA_BACK);
        codeScanner.setFormats(formats);
        codeScanner.setDecodeCallback(decodeCallback);
        codeScanner.setErrorCallback(exceptionCallback);
        codeScanner.setAutoFocusEnabled(true);
        codeScanner.setAutoFocusInterval(2000L);
        codeScanner.setScanMode(scanMode);
        codeScanner.setAutoFocusMode(autoFocusMode);
        codeScanner.setFlashEnabled(false);
        this.scanner = codeScanner;
        // A tap calls startPreview again, which resumes scanning after the preview has stopped.
        scannerView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                QrScannerActivity.this.scanner.startPreview();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.webapp_qr_scanner, this.mainContentArea);
        this.paramHelper.getStringExtra(this.getIntent(), "paramModule", "");
        // Falls back to 0 when the extra is absent.
        this.requestCode = this.paramHelper.getIntExtra(this.getIntent(), "paramRequestCode", 0);
        this.setTitle("QR Scanner");
        this.toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        this.toolbar.setNavigationOnClickListener(new BackClickListener(this));

        // Scanning starts only when camera, write-storage and read-storage permissions are all
        // held; otherwise the answer comes back through onRequestPermissionsResult.
        if (SystemHelper.hasCameraPermission(this) && SystemHelper.hasWriteStoragePermission(this) && SystemHelper.hasReadStoragePermission(this)) {
            this.startScanning();
        } else {
            SystemHelper.requestPermissions(this);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = this.getIntent();
        intent.putExtra("result", "");
        intent.putExtra("sys_request_code", this.requestCode);
        this.setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        CodeScanner scanner = this.scanner;
        if(scanner != null) {
            // Frees the camera whenever the activity leaves the foreground; onResume's
            // startPreview opens it again.
            scanner.releaseResources();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == SystemHelper.PERMISSION_REQUEST_CODE) {
            // Scanning starts only when the first four results are all granted.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                this.startScanning();
            } else {
                Toast.makeText(this, this.getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();
                // When the system would no longer show a rationale, the app settings screen is
                // opened so the user can grant access there.
                if(!SystemHelper.shouldShowPermissionRationale(this)) {
                    SystemHelper.openAppSettings(this);
                }

                // A denial still ends the activity with an empty, cancelled result carrying the
                // request code.
                Intent data = this.getIntent();
                data.putExtra("result", "");
                data.putExtra("sys_request_code", this.requestCode);
                this.setResult(RESULT_CANCELED, data);
                this.finish();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        CodeScanner scanner = this.scanner;
        // scanner is null until startScanning has run, as while a permission request is still
        // pending.
        if (scanner != null) {
            scanner.startPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
