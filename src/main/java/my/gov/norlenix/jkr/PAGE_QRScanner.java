/*
 * Camera screen that scans codes and opens accepted check-in links in PAGE_Webview. onCreate
 * starts the scanner only when camera, write-storage and read-storage permissions are all granted;
 * otherwise it requests them and continues in onRequestPermissionsResult. The decode callback
 * returns the text to the caller as the "result" extra. If the text is an https link on the
 * check-in host, it appends a query holding the stored encrypted passcode and opens that link;
 * anything else shows a toast. The camera is released in onPause and preview restarted in
 * onResume.
 */
package my.gov.norlenix.jkr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.budiyev.android.codescanner.AutoFocusMode;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import app.menu.BackNavClickListener;
import app.menu.BaseDrawerActivity;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

import java.util.Locale;

public class PAGE_QRScanner extends BaseDrawerActivity {
    public CodeScanner codeScanner;
    public String paramQuery = "";
    {
        // The instance initializer runs at construction, so the encrypted passcode is read once
        // per activity object; both "code" and "passcode" carry that same value.
        paramQuery = ("code=" + SYSTEM_Global.getEncryptedPasscode() + "&passcode=" + SYSTEM_Global.getEncryptedPasscode());
    }

    private static boolean isCheckinUrl(String text) {
        Uri uri = Uri.parse(text);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String authority = uri.getEncodedAuthority();
        if (scheme == null || host == null || authority == null
                || uri.getUserInfo() != null || authority.contains("\\")) {
            return false;
        }
        if (!scheme.equalsIgnoreCase("https")) {
            return false;
        }
        // Locale.ROOT keeps the uppercase comparison independent of the device language.
        String upperHost = host.toUpperCase(Locale.ROOT);
        return upperHost.equals("CHECKIN.PORTAL.EXAMPLE") || upperHost.endsWith(".CHECKIN.PORTAL.EXAMPLE");
    }
    public final void startScanner() {
        final CodeScannerView scannerView = findViewById(R.id.scanner_view);
        codeScanner = new CodeScanner(this, scannerView);
        codeScanner.setFormats(CodeScanner.ALL_FORMATS);
        codeScanner.setAutoFocusEnabled(true);
        // SAFE focus mode with a 2000 ms interval refocuses periodically rather than continuously.
        codeScanner.setAutoFocusMode(AutoFocusMode.SAFE);
        codeScanner.setAutoFocusInterval(2000L);
        codeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // runOnUiThread moves the result, toast, activity start and finish onto the main
                // thread.
                runOnUiThread(new Runnable() {

                    public void run() {
                        // The launching intent is reused as the result, so the caller gets its own
                        // extras back plus "result".
                        Intent intent = getIntent();
                        intent.putExtra("result", ""+result.getText());
                        setResult(RESULT_OK, intent);
                        // finish only marks the activity for closing; the code below still runs,
                        // so the redirect or toast still happens.
                        finish();

                        if(!result.getText().trim().equals("") &&
                            isCheckinUrl(result.getText().trim())){

                            // redirection

                            String paramPageURLJoin = result.getText().trim().replaceAll("&amp;", "&");
                            String paramPageURL = "";
                            if(paramPageURLJoin.trim().contains("?")){
                                paramPageURL = paramPageURLJoin.trim() + "&" + paramQuery.trim();
                            }else{
                                paramPageURL = paramPageURLJoin.trim() + "?" + paramQuery.trim();
                            }

                            Intent intentRedirect = new Intent();
                            intentRedirect.setClass(PAGE_QRScanner.this, PAGE_Webview.class);
                            intentRedirect.putExtra("paramPageURL", "" + paramPageURL);
                            startActivity(intentRedirect);
                            overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
                        }else{
                            Toast.makeText(PAGE_QRScanner.this, "" + getString(R.string.ERROR_INVALID_QR_CODE), Toast.LENGTH_LONG).show();
                        }

                        finish();
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the scanner view calls startPreview again on the same scanner.
                codeScanner.startPreview();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup.inflate(this, R.layout.page_qr_scanner, mainContentArea);
        setTitle("QR Scanner");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
        toolbar.setNavigationOnClickListener(new BackNavClickListener(this));

        if(SystemHelper.hasCameraPermission(this)
                && SystemHelper.hasWriteStoragePermission(this)
                && SystemHelper.hasReadStoragePermission(this)){
            startScanner();
        }else{
            SystemHelper.requestPermissions(this);
        }
    }

    public PAGE_QRScanner() {
        drawerMode = DrawerMode.NO_DRAWER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // stop codescanner
        if(codeScanner != null){
            // Frees the camera while paused; codeScanner stays non-null, so onResume starts
            // preview on the same instance.
            codeScanner.releaseResources();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults
    ) {
        if (requestCode == SystemHelper.PERMISSION_REQUEST_CODE) {
            // Success needs the first three results all granted; any denial shows the toast and
            // ends the screen.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startScanner();

            } else {
                Toast.makeText(PAGE_QRScanner.this, "" + getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();

                // When SystemHelper reports that no rationale should be shown, the app's settings
                // screen opens so permissions can be granted there.
                if (!SystemHelper.shouldShowPermissionRationale(this)){
                    SystemHelper.openAppSettings(this);
                }

                // The caller receives result code 16 instead of RESULT_OK.
                setResult(16);
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // codeScanner stays null until startScanner runs, so resuming before permissions are
        // granted does nothing here.
        if(codeScanner != null){
            codeScanner.startPreview();
        }
    }
}
