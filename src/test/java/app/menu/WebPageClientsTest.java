/*
 * Robolectric tests for the web chrome client and download listener that PAGE_Webview puts on its
 * web view. open() starts the page on a portal URL. grant() gives permissions through the
 * application shadow, so each test calls a client once without them to see the request, then again
 * with them. The @Before step empties FileProvider's cache, so content URIs are built from this
 * test's directories. File and location answers come back through the callbacks the test passes
 * in; the download test also recreates the activity during the transfer and polls the main looper
 * for the result.
 */
package app.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.dialog.ProgressDialogFragment;
import my.gov.norlenix.jkr.lib.network.DownloadTask;
import my.gov.norlenix.jkr.PAGE_Webview;

/** Jobs 12, 13, 14: file input, location prompt and download link of a page in PAGE_Webview. */
@RunWith(RobolectricTestRunner.class)
public class WebPageClientsTest {

    /**
     * Base URL of the downloadable files; a file name is appended to make the link passed to
     * onDownloadStart.
     */
    static final String FILES = "https://portal.example/event21/upload/file_folder/books/";

    /** FileProvider keeps its roots in a static map; each Robolectric test has other storage dirs. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static PAGE_Webview open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PAGE_Webview.class)
                .putExtra("paramPageURL", "https://portal.example/event21/page.html");
        return Robolectric.buildActivity(PAGE_Webview.class, intent).setup().get();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * These are the camera and storage permissions the file chooser checks; granting them lets
     * onShowFileChooser open the chooser.
     */
    static final String[] FILE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static final WebChromeClient.FileChooserParams IMAGE_INPUT = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    };

    @Test
    public void fileInputAsksPermissionsThenChooserAndPickedOrCapturedFileGoesBack() {
        PAGE_Webview page = open();
        ShadowActivity act = shadowOf(page);
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        List<Uri> files = new ArrayList<>();
        // The callback records only the first URI of each answer, so files gets one entry per
        // chooser result.
        ValueCallback<Uri[]> input = uris -> files.add(uris[0]);

        // Without the permissions, the client declines with false and asks for them under request
        // code 100.
        assertFalse(chrome.onShowFileChooser(page.webView, input, IMAGE_INPUT));
        assertEquals(100, act.getLastRequestedPermission().requestCode);

        grant(FILE_PERMISSIONS);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A camera activity is registered for ACTION_IMAGE_CAPTURE, so the page has a capture app
        // to offer next to the picker.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        assertTrue(chrome.onShowFileChooser(page.webView, input, IMAGE_INPUT));
        ShadowActivity.IntentForResult chooser = act.getNextStartedActivityForResult();
        // The chooser wraps a GET_CONTENT picker as EXTRA_INTENT and puts the camera capture first
        // in EXTRA_INITIAL_INTENTS; the capture's EXTRA_OUTPUT is a content URI from the app's
        // FileProvider.
        assertEquals(10000, chooser.requestCode);
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.example.camera.Capture", capture.getComponent().getClassName());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(page.getPackageName() + ".fileprovider", photo.getAuthority());

        act.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/picked.jpg")));
        assertEquals(Uri.parse("content://docs/picked.jpg"), files.get(0));

        assertTrue(chrome.onShowFileChooser(page.webView, input, IMAGE_INPUT));
        // With null result data, the page answers with its cameraImageUri, the output the capture
        // intent was given.
        page.onActivityResult(10000, Activity.RESULT_OK, null);
        assertEquals(page.cameraImageUri, files.get(1));
    }

    @Test
    public void locationPromptAllowedWhenGrantedElseAskedAndAnsweredOnResult() {
        PAGE_Webview page = open();
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        List<String> allowed = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed.add(origin + " " + allow + " " + retain);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Location permission is not held yet, so the prompt requests it under code 101 and leaves
        // the callback unanswered until the result arrives.
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertTrue(allowed.isEmpty());
        page.onRequestPermissionsResult(101, asked.requestedPermissions, granted);
        assertEquals(List.of("https://a.example true false"), allowed);

        chrome.onGeolocationPermissionsShowPrompt("https://b.example", callback);
        // A denied result answers nothing, shows the location toast and opens the app's details
        // settings; the call reuses the permission list from the earlier request.
        page.onRequestPermissionsResult(101, asked.requestedPermissions, denied);
        assertEquals(1, allowed.size());
        assertEquals(page.getString(R.string.PERMISSION_REQUEST_LOCATION), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once both location permissions are held, the prompt is answered at once with allow true
        // and retain false, and no request is made.
        chrome.onGeolocationPermissionsShowPrompt("https://c.example", callback);
        assertEquals("https://c.example true false", allowed.get(1));
    }

    @Test
    public void downloadShowsProgressSavesFileAndOpensItOrShowsErrorPopup() throws Exception {
        portal.PortalStandIn.ensureRunning();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PAGE_Webview.class)
                .putExtra("paramPageURL", "https://portal.example/event21/page.html");
        ActivityController<PAGE_Webview> screen = Robolectric.buildActivity(PAGE_Webview.class, intent).setup();
        PAGE_Webview page = screen.get();
        grant(FILE_PERMISSIONS);
        // The arguments are the URL, an empty user agent, a null content disposition, the MIME
        // type and length 665; the page then adds a ProgressDialogFragment tagged LOADING.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(FILES + "program.pdf", "", null, "application/pdf", 665);
        page.getSupportFragmentManager().executePendingTransactions();
        ProgressDialogFragment box = (ProgressDialogFragment) page.getSupportFragmentManager().findFragmentByTag("LOADING");
        ((DownloadTask) box.task).listener.onProgress("30000000", "60000000"); // a 60 MB file half done
        // The percent comes from the string byte counts: 30000000 of 60000000 gives 50%.
        assertEquals("50%", box.percentView.getText().toString());

        // The download must outlive recreation: the new page's listener is kept for the second
        // link, and the finished file is opened from the new instance.
        page = screen.recreate().get(); // the screen turns while the file comes in
        DownloadListener link = shadowOf(page.webView).getDownloadListener();
        Intent view = null;
        // The loop polls up to 500 times, idling the looper and sleeping 20 ms (about 10 seconds),
        // until the new page starts an activity.
        for (int i = 0; i < 500 && (view = shadowOf(page).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtProgressBarPercent)).getText().toString());
        assertNull(page.getSupportFragmentManager().findFragmentByTag("LOADING"));
        File saved = new File(page.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "program.pdf");
        // The file saved in the app's external Downloads directory must match the portal's source
        // file byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/portal/files/program.pdf")), Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a FileProvider URI under the "downloads" path and the MIME type given
        // with the link.
        assertEquals("content://" + page.getPackageName() + ".fileprovider/downloads/program.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());

        link.onDownloadStart(FILES + "missing.pdf", "", null, "application/pdf", 0);
        TextView error = null;
        // findViewById returns null while the latest dialog lacks the popup body, for example the
        // progress dialog, so the loop keeps polling.
        for (int i = 0; i < 500 && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            error = ShadowDialog.getLatestDialog().findViewById(R.id.txtPopupDialogBody);
        }
        // A missing file shows the HTTP status 404 as the popup body.
        assertEquals("404", error.getText().toString());
    }
}
