// Static helpers shared by the app's screens: locale context, runtime permissions, connectivity and error popups.
package my.gov.norlenix.jkr.lib.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import my.gov.norlenix.jkr.lib.dialog.PopupDialogFragment;
import my.gov.norlenix.jkr.lib.network.DismissClickListener;
import my.com.sains.jkrscompetencyworkshop2021.R;

public class SystemHelper {

    /** Request code used by requestPermissions; the activities check it in onRequestPermissionsResult. */
    public static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Returns a context whose configuration uses the given locale (for example "en" or "ms"), and
     * makes that locale the default. A null or blank locale returns base unchanged.
     */
    public static Context withLocale(Context base, String locale) {
        if (locale == null || locale.trim().equals("")) {
            return base;
        }
        Locale newLocale = Locale.forLanguageTag(locale.trim().replace('_', '-'));
        Locale.setDefault(newLocale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(newLocale);
        return base.createConfigurationContext(config);
    }

    /** Whether the CAMERA permission is granted. */
    public static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the READ_EXTERNAL_STORAGE permission is granted. */
    public static boolean hasReadStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the WRITE_EXTERNAL_STORAGE permission is granted. */
    public static boolean hasWriteStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests, with code 100, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and
     * RECORD_AUDIO, in that order; grantResults[0..3] follow the same order.
     */
    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        }, PERMISSION_REQUEST_CODE);
    }

    /** Whether a rationale should be shown for any of the permissions requested by requestPermissions. */
    public static boolean shouldShowPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens this app's page in the system settings, where the user can grant permissions. */
    public static void openAppSettings(Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(i);
    }

    /** Whether a network is currently connected. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns TRUE when result carries an error marker, after showing the text that follows the
     * marker in a popup with an OK button that dismisses it. "@@ERRORMESSAGE@@" is preferred when
     * both markers are present. Returns FALSE for null or for a result without a marker.
     */
    public static Boolean showIfError(Activity activity, String result) {
        if (result == null) {
            return Boolean.FALSE;
        }
        String marker;
        if (result.contains("@@ERRORMESSAGE@@")) {
            marker = "@@ERRORMESSAGE@@";
        } else if (result.contains("@@ERRORCODE@@")) {
            marker = "@@ERRORCODE@@";
        } else {
            return Boolean.FALSE;
        }
        String message = result.substring(result.indexOf(marker) + marker.length()).trim();

        PopupDialogFragment popupDialog = new PopupDialogFragment();
        popupDialog.message = message;
        popupDialog.positiveText = activity.getString(R.string.SYSTEM_OK);
        popupDialog.positiveListener = new DismissClickListener();
        popupDialog.setCancelable(false);
        try {
            popupDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
        } catch (IllegalStateException e) {
            // the activity already saved its state; the result is still an error
        }
        return Boolean.TRUE;
    }
}
