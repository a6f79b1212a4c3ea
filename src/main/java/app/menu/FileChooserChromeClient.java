/*
 * Chrome client for the web activity that answers geolocation prompts and file inputs. Geolocation
 * is allowed at once when both location permissions are held; otherwise they are requested with
 * code 101 and the origin and callback are left on the activity. A file input first needs camera
 * and both storage permissions. It then stores the WebView's callback on the activity and builds
 * capture intents for each camera, video and sound-recorder app matching the accepted types.
 * Finally it starts a chooser over a content picker with request code 10000, whose result comes
 * back to the activity.
 */
package app.menu;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.menu.common.web.JsDialogChromeClient;
import my.gov.norlenix.jkr.PAGE_Webview;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

public class FileChooserChromeClient extends JsDialogChromeClient {

    public final PAGE_Webview webview;

    public FileChooserChromeClient(PAGE_Webview webview, androidx.appcompat.app.AppCompatActivity activity){
        super(activity);
        this.webview = webview;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

        // Any origin or callback left from an earlier prompt is cleared first, so the fields only
        // hold one while a request from this prompt is pending.
        this.webview.geoOrigin = null;
        this.webview.geoCallback = null;

        boolean coarseGranted = (
            ContextCompat.checkSelfPermission(this.webview, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        );

        boolean fineGranted = (
            ContextCompat.checkSelfPermission(this.webview, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        );

        if (coarseGranted && fineGranted){
            // Allows the origin with retain set to false, so the grant lasts only for the page now
            // shown.
            callback.invoke(origin, true, false);
        } else {
            // Request code 101 identifies this request when the activity receives the permission
            // result.
            ActivityCompat.requestPermissions(
                this.webview,
                new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                },
                101
            );

            // The prompt is not answered in this branch; origin and callback stay on the activity
            // for when the result of request 101 arrives.
            this.webview.geoOrigin = origin;
            this.webview.geoCallback = callback;
        }
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams
    ) {

        // All three permissions must already be held; otherwise they are requested and false is
        // returned, so the callback is not kept and this file input gets no result.
        if (!SystemHelper.hasCameraPermission(this.webview)
            || !SystemHelper.hasWriteStoragePermission(this.webview)
            || !SystemHelper.hasReadStoragePermission(this.webview)
        ) {
            SystemHelper.requestPermissions(this.webview);
            return false;
        }

        // Double check that we don't have any existing callbacks
        if (this.webview.filePathCallback != null) {
            // Passing null ends that earlier request with no files before the new callback
            // replaces it.
            this.webview.filePathCallback.onReceiveValue(null);
        }
        this.webview.filePathCallback = filePathCallback;

        String acceptTypesStr = Arrays.toString(fileChooserParams.getAcceptTypes());

        List<Intent> extraIntents = new ArrayList<Intent>();

        PackageManager prm = this.webview.getPackageManager();
        List<ResolveInfo> list;

        boolean allMimes = false;
        allMimes = fileChooserParams.getAcceptTypes().length > 1 || fileChooserParams.getAcceptTypes()[0].trim().isEmpty();

        // Image
        if (acceptTypesStr.trim().toUpperCase().contains("IMAGE/") || allMimes) {

            Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // One explicit intent is built for each app that handles the capture action, so each
            // app appears as its own entry in the chooser.
            list = prm.queryIntentActivities(imageIntent, 0);
            for (ResolveInfo rl : list) {
                Intent intent = new Intent(imageIntent);
                intent.setComponent(new ComponentName(rl.activityInfo.packageName, rl.activityInfo.name));
                intent.setPackage(rl.activityInfo.packageName);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Create the File where the photo should go
                try {
                    // Called once per camera app, before cameraImageUri is read below; an
                    // IOException is only printed and the intent still gets whatever URI the field
                    // holds.
                    this.webview.createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, this.webview.cameraImageUri);

                extraIntents.add(intent);
            }
        }

        // Video
        if (acceptTypesStr.trim().toUpperCase().contains("VIDEO/") || allMimes) {

            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            list = prm.queryIntentActivities(videoIntent, 0);
            for (ResolveInfo rl : list) {
                Intent intent = new Intent(videoIntent);
                intent.setComponent(new ComponentName(rl.activityInfo.packageName, rl.activityInfo.name));
                intent.setPackage(rl.activityInfo.packageName);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Quality 0 asks for low quality; the size limit is 5 * 1024 * 1024 = 5,242,880
                // bytes and the duration limit 60 seconds.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5L * 1024 * 1024);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);

                extraIntents.add(intent);
            }
        }

        // Audio
        if (acceptTypesStr.trim().toUpperCase().contains("AUDIO/") || allMimes) {

            Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

            list = prm.queryIntentActivities(audioIntent, 0);
            for (ResolveInfo rl : list) {
                Intent intent = new Intent(audioIntent);
                intent.setComponent(new ComponentName(rl.activityInfo.packageName, rl.activityInfo.name));
                intent.setPackage(rl.activityInfo.packageName);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                extraIntents.add(intent);
            }
        }

        // Document
        Intent pickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // EXTRA_MIME_TYPES passes the page's accepted types on to the picker alongside the type
        // string set here.
        pickerIntent.setType("image/*|video/*|audio/*|application/*");
        pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());

        list = prm.queryIntentActivities(pickerIntent, 0);
        for (ResolveInfo rl : list) {
            Intent intent = new Intent(pickerIntent);
            intent.setComponent(new ComponentName(rl.activityInfo.packageName, rl.activityInfo.name));
            intent.setPackage(rl.activityInfo.packageName);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // The content picker is the chooser's main intent; the capture intents go in as
        // EXTRA_INITIAL_INTENTS, listed ahead of the picker apps.
        Intent chooserIntent = Intent.createChooser(
            pickerIntent,
            "Attachment Chooser"
        );

        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            extraIntents.toArray(
                new Parcelable[]{}
            )
        );

        // On select image call onActivityResult method of activity
        this.webview.startActivityForResult(
            chooserIntent,
            10000
        );

        // True tells WebView the request is taken, so filePathCallback, now held on the activity,
        // must later receive the chosen files or null.
        return true;
    }
}
