/*
 * Passcode login screen whose activity context is wrapped with SYSTEM_Global's locale. onCreate
 * limits the passcode field, attaches the register and login listeners, and opens the Play Store
 * at once when launched with paramDownloadNewVersion true. checkVersion takes a server reply text.
 * Only when data.mobile_version_android is exactly "1.0.0" does it store the passcode, user and
 * version fields in SYSTEM_Global and replace itself with PAGE_Home. Any other version shows a
 * non-cancelable upgrade popup, and unparsable text shows a parse-error popup.
 */
package my.gov.norlenix.jkr;

import androidx.appcompat.app.AppCompatActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import app.menu.ParseErrorListener;
import app.menu.RegisterClickListener;
import app.menu.LoginClickListener;
import app.menu.LoginDismissListener;
import app.menu.OpenPlayStoreListener;
import app.menu.common.intent.ExtrasReader;
import my.gov.norlenix.jkr.lib.dialog.PopupDialogFragment;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

import my.com.sains.jkrscompetencyworkshop2021.R;

import org.json.JSONObject;

public class PAGE_Login extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    public ExtrasReader intentReader = new ExtrasReader();

    public boolean downloadNewVersion;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(SystemHelper.withLocale(newBase, SYSTEM_Global.getLocale()));
    }

    /**
     * Returns true only on the accepted-version path; a mismatch or any JSON failure returns
     * false, e.g. a reply without "data" throws JSONException and ends in the catch block.
     */
    public final boolean checkVersion(String data){
        // trim runs outside the try, so a null argument throws to the caller instead of showing
        // the parse-error popup.
        String result = data.trim();
        try {

            JSONObject jObj = new JSONObject(result);
            // set in pref store
            if(jObj.getJSONObject("data").getString("mobile_version_android").trim().equals("1.0.0")){
                // The setters run in order, so a key missing further down throws after the earlier
                // values are already stored.
                SYSTEM_Global.setEncryptedPasscode(jObj.getJSONObject("data").getString("encrypted_passcode"));
                SYSTEM_Global.setPasscode(jObj.getJSONObject("data").getString("passcode"));
                SYSTEM_Global.setUserId(jObj.getJSONObject("data").getString("name"));
                SYSTEM_Global.setMobileVersion(jObj.getJSONObject("data").getString("mobile_version"));
                SYSTEM_Global.setMobileVersionAndroid(jObj.getJSONObject("data").getString("mobile_version_android"));

                Intent intentRedirect = new Intent();
                intentRedirect.setClass(PAGE_Login.this, PAGE_Home.class);
                // CLEAR_TOP together with finish() keeps the login screen from staying under
                // PAGE_Home.
                intentRedirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentRedirect);

                finish();
                return true;
            }else{
                // show popup for new version
                PopupDialogFragment popupDialog = new PopupDialogFragment();
                popupDialog.message = ("Your version of "+getString(R.string.app_name)+" is out of date. Please upgrade your app in the Play Store.");
                // Not cancelable, so the user must pick either the download or the OK button.
                popupDialog.setCancelable(false);
                popupDialog.positiveText = getString(R.string.SYSTEM_DOWNLOAD);
                popupDialog.positiveListener = (new OpenPlayStoreListener(PAGE_Login.this));
                popupDialog.negativeText = getString(R.string.SYSTEM_OK);
                popupDialog.negativeListener = (new LoginDismissListener(PAGE_Login.this));


                popupDialog.show(getSupportFragmentManager(), "");

                return false;
            }
        } catch (Exception je) {


            PopupDialogFragment popupDialog = new PopupDialogFragment();
            popupDialog.message = ("" + getString(R.string.SYSTEM_RETURN_DATA_PARSE_ERROR));
            popupDialog.positiveText = getString(R.string.SYSTEM_OK);
            popupDialog.positiveListener = (new ParseErrorListener(PAGE_Login.this));


            popupDialog.show(getSupportFragmentManager(), "");
        }



        return false;
    }

    @Override
    public void onBackPressed() {
        // Forwards to the dispatcher so any registered back callbacks get the press first.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_login);

        // reading parameters
        downloadNewVersion = intentReader.getBooleanExtra(getIntent(), "paramDownloadNewVersion", false);
        // The store is opened before the layout is wired, but onCreate still finishes, so
        // returning from the store shows the login form.
        if(downloadNewVersion == true){
            openPlayStore();
        }

        // get data from layout
        final AppCompatEditText txtPasscode = (AppCompatEditText) findViewById(R.id.txtPasscode);
        // Filters apply in order: input is uppercased, then capped at six characters, e.g. typing
        // "ab12cd7" yields "AB12CD".
        txtPasscode.setFilters(new InputFilter[] {new InputFilter.AllCaps(),new InputFilter.LengthFilter(6) } );

        final AppCompatButton btnLogin = (AppCompatButton) findViewById(R.id.btnLogin);

        // ui register
        AppCompatTextView txtRegister = (AppCompatTextView) findViewById(R.id.txtRegister);
        txtRegister.setOnClickListener(new RegisterClickListener(PAGE_Login.this));

        btnLogin.setOnClickListener(new LoginClickListener(PAGE_Login.this, txtPasscode));


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public final void openPlayStore(){
        try {
            // The market: scheme needs the store app; without a handler the web address is tried,
            // and that second startActivity is not caught.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }
}
