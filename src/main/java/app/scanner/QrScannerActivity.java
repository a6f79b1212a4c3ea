package app.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.menu.BaseDrawerActivity;
import app.menu.common.intent.ExtrasReader;

import b.b.a.a.b_2;
import b.b.a.a.d_2;
import b.b.a.a.h;
import b.b.a.a.m;
import b.d.d.l;

import com.budiyev.android.codescanner.CodeScannerView;

import java.util.List;

import my.com.sains.jkrscompetencyworkshop2021.R;

public class QrScannerActivity extends BaseDrawerActivity {
    public b_2 scanner;
    public int requestCode;
    public ExtrasReader paramHelper = new ExtrasReader();

    public QrScannerActivity() {
        this.drawerMode = DrawerMode.NO_DRAWER;
    }

    public final void startScanning() {
        CodeScannerView scannerView = this.findViewById(R.id.scanner_view);
        List<b.d.d.a_2> formats = b_2.F;
        List<b.d.d.a_2> extraFormats = b_2.I;
        m errorCallback = b_2.J;
        b.b.a.a.a_2 scanMode = b_2.K;

        formats = b_2.F;
        errorCallback = b_2.J;
        scanMode = b.b.a.a.a_2.SAFE;

        d_2 decodeCallback = new d_2() {
            public final void a(final l result) {
                QrScannerActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        Intent intent = QrScannerActivity.this.getIntent();
                        intent.putExtra("result", new StringBuilder("").append(result.a).toString());
                        intent.putExtra("sys_request_code", QrScannerActivity.this.requestCode);
                        QrScannerActivity.this.setResult(-1, intent);
                        QrScannerActivity.this.finish();
                    }
                });
            }
        };
        b.b.a.a.h exceptionCallback = new h() {
            public final void a(final Exception exception) {
                QrScannerActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        Intent intent = QrScannerActivity.this.getIntent();
                        intent.putExtra("result", "");
                        intent.putExtra("sys_request_code", QrScannerActivity.this.requestCode);
                        QrScannerActivity.this.setResult(0, intent);
                        QrScannerActivity.this.finish();
                    }
                });
            }
        };
        b.b.a.a.b_2 codeScanner = new b_2(this, scannerView);
        codeScanner.x_2 = -1;
        codeScanner.l = formats;
        codeScanner.o = decodeCallback;
        codeScanner.p = exceptionCallback;
        codeScanner.u = true;
        codeScanner.w = 2000L;
        codeScanner.m_2 = errorCallback;
        codeScanner.n = scanMode;
        codeScanner.v = false;
        this.scanner = codeScanner;
        scannerView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                QrScannerActivity.this.scanner.h();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.inflate(this, R.layout.webapp_qr_scanner, this.mainContentArea);
        this.paramHelper.getString(this.getIntent(), "paramModule", "");
        this.requestCode = this.paramHelper.getInt(this.getIntent(), "paramRequestCode", 0);
        super.setTitle("QR Scanner");
        super.toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        super.toolbar.setNavigationOnClickListener(new BackClickListener(this));

        if (b.d.a.b.e.n.s.b_2.x(this) && b.d.a.b.e.n.s.b_2.z(this) && b.d.a.b.e.n.s.b_2.y(this)) {
            this.startScanning();
        } else {
            b.d.a.b.e.n.s.b_2.J(this);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = this.getIntent();
        intent.putExtra("result", "" + "");
        intent.putExtra("sys_request_code", this.requestCode);
        this.setResult(0, intent);
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        b_2 scanner = this.scanner;
        if(scanner != null) {
            scanner.b();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 100) {
            if(grantResults.length > 0 && grantResults[0] == 0 && grantResults[1] == 0 && grantResults[2] == 0 && grantResults[3] == 0) {
                this.startScanning();
            } else {
                Toast.makeText(this, this.getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();
                if(!b.d.a.b.e.n.s.b_2.L(this)) {
                    b.d.a.b.e.n.s.b_2.F(this);
                }

                Intent data = this.getIntent();
                data.putExtra("result", "" + "");
                data.putExtra("sys_request_code", this.requestCode);
                this.setResult(0, data);
                this.finish();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        b_2 scanner = this.scanner;
        if (scanner != null) {
            scanner.h();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
