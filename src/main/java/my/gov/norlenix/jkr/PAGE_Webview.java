/*
 * Hosts one web page in a WebView, set up from launch extras, and serves requests that the page's
 * JavaScript bridge makes into native code. Each bridge handler takes a JSON object whose "APP"
 * member carries fields such as sys_type, sys_value and sys_request_code. It does the native work
 * and usually replies about 150 ms later by running a named JavaScript callback that echoes the
 * request code, so the page can match the reply to its request. Child pages are further instances
 * of this activity started for result with code 11111. Results with codes 10000, 10001 and 10002
 * are routed back into the file chooser callback or the page's QR and biometric reader callbacks.
 * The web client, chrome client, download listener and payment connector are all built with a
 * reference to this activity, and state such as pageUrl, the pending file chooser callback and the
 * pending geolocation request sits in public fields.
 */
package my.gov.norlenix.jkr;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.menu.AppInstalledCallback;
import app.menu.BackClickListener;
import app.menu.BackArrowClickListener;
import app.menu.BaseDrawerActivity;
import app.menu.DeviceInfoCallback;
import app.menu.DeviceProfile;
import app.menu.FileChooserChromeClient;
import app.menu.PageResumeRunner;
import app.menu.PageWebViewClient;
import app.menu.RefreshListener;
import app.menu.WebDownloadListener;
import app.menu.WebViewReloader;
import app.menu.ApiEndpoints;
import app.menu.common.web.JsBridge;
import app.menu.common.web.UrlRedirectClient;
import app.scanner.QrScannerActivity;
import my.gov.norlenix.jkr.lib.dialog.LoadingDialogFragment;
import app.menu.common.intent.ExtrasReader;
import app.pay.PayBillsConnector;
import app.pay.PaymentListener;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.com.sains.jkrscompetencyworkshop2021.R;
import my.gov.norlenix.jkr.lib.views.ObservableWebView;

import org.json.JSONObject;

/**
 * Activity that plays every listener role for its own page: touch and handler callbacks, the
 * redirect listener, the JavaScript bridge listener and the payment result listener.
 */
public class PAGE_Webview extends BaseDrawerActivity implements View.OnTouchListener, Handler.Callback, UrlRedirectClient.UrlRedirectListener, JsBridge.JsBridgeListener, PaymentListener
{

    public ProgressBar progressBar;
    public ObservableWebView webView;
    public String defaultUrl;
    /**
     * Content URI for the photo file prepared by createImageFile, built through FileProvider.
     * onActivityResult hands it to the file chooser when the result carries no picked data.
     */
    public Uri cameraImageUri = null;
    /**
     * Set together with cameraImageUri. onActivityResult only checks it for null, as a sign that a
     * photo target was prepared.
     */
    public String cameraImagePath;


    /**
     * Bound to this activity's handleMessage. onTouch queues message 1 after 500 ms, and message 2
     * cancels a pending message 1.
     */
    public final Handler messageHandler = new Handler(this);


    /**
     * Read from the paramPageRequestCode extra (default 1) and put back into the result intent by
     * onBackPressed and closePage, so the opening page can tell which request finished.
     */
    public int requestCode;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as the paramPageURL extra. onExternalLink overwrites it, and refreshPage with
     * sys_is_local true loads whatever it holds at that moment.
     */
    public String pageUrl;
    public String pageTitle;
    /**
     * These flags are read once in onCreate from the launch extras. openPage fills those extras
     * from the sys_* keys of a bridge request.
     */
    public boolean toolbarVisible;
    public boolean backButtonVisible;
    public String backButtonIconName;
    public boolean refreshButtonVisible;
    public boolean progressIndicatorVisible;
    public boolean isPostRequest;

    /**
     * Created at the end of onCreate and used by sarawakPay. onDestroy unregisters its result
     * receiver if it has one.
     */
    public PayBillsConnector receiverHelper;

    public LoadingDialogFragment dialogHelper;

    /**
     * Pending reply for a WebView file chooser. The 10000 branch of onActivityResult delivers the
     * result and clears it, so it must be set before that result arrives.
     */
    public ValueCallback<Uri[]> filePathCallback;

    public boolean loadOnStart;

    public ExtrasReader extrasReader = new ExtrasReader();

    /**
     * geoOrigin and geoCallback hold a pending geolocation request until the permission result
     * with code 101 arrives.
     */
    public String geoOrigin = null;

    public GeolocationPermissions.Callback geoCallback = null;



    /**
     * Drawer mode and toolbar style are set in the constructor, so they are in place before any
     * lifecycle method of the base activity runs.
     */
    public PAGE_Webview()
    {
        this.drawerMode = DrawerMode.NO_DRAWER;
        this.toolbarStyle = ToolbarStyle.DEFAULT;
    }

    // Reloads the page shortly after a host lookup, connect or timeout error
    public static void reloadOnNetworkError(PAGE_Webview activity, int errorCode, WebView view)
    {
        // The three codes are WebViewClient.ERROR_HOST_LOOKUP, ERROR_CONNECT and ERROR_TIMEOUT.
        // Every other error code is left alone.
        if(errorCode == -2 || errorCode == -6 || errorCode == -8)
        {
            // The Handler is created on the calling thread's looper with the activity as its
            // callback. A posted Runnable runs directly, so handleMessage is not involved; the 50
            // ms delay lets the failing load finish before the reload.
            new Handler(activity).postDelayed(new WebViewReloader(activity, view), 50);
        }
    }

    /**
     * Only builds the File path and records its path and URI in the two camera fields; nothing is
     * written to disk here. The name uses the current time to the second, so two calls within the
     * same second give the same file.
     */
    public final File createImageFile() throws IOException
    {
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";

        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = new File(storageDir, fileName);

        cameraImagePath = "file:" + image.getAbsolutePath();

        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException unless a FileProvider with that authority is declared and
        // covers this directory.
        cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);

        return image;
    }


    /**
     * Dispatches on sys_type after trimming and upper-casing, so "youtube " and "YouTube" both
     * match. Types other than YOUTUBE and BROWSER do nothing, and any JSON or launch failure is
     * only printed.
     */
    @Override
    public void openWith(String apiEndPoint, JSONObject params)
    {
        try
        {
            if(params.getJSONObject("APP").getString("sys_type").trim().toUpperCase().equals("YOUTUBE"))
            {
                String url = params.getJSONObject("APP").getString("sys_url");

                String videoId = null;

                // Capture group 1 is the part after youtu.be/, watch?v=, v/, embed/ or user/.../,
                // and it stops at &, #, ? or a newline. For example, ".../watch?v=abc123&t=5"
                // yields abc123.
                String regex = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";

                Pattern compiledPattern = Pattern.compile( regex, Pattern.CASE_INSENSITIVE);

                Matcher matcher = compiledPattern.matcher(url);

                if (matcher.find())
                {
                    videoId = matcher.group(1);
                }

                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));

                // The app-scheme intent is tried first. When no installed app handles it,
                // startActivity throws ActivityNotFoundException and the web watch URL is opened
                // instead.
                try
                {
                    startActivity(appIntent);
                }
                catch (ActivityNotFoundException ex)
                {
                    startActivity(webIntent);
                }
            }
            else if(params.getJSONObject("APP").getString("sys_type").trim().toUpperCase().equals("BROWSER"))
            {
                String url = params.getJSONObject("APP").getString("sys_url");


                // sys_url is passed unchanged to whatever activity handles ACTION_VIEW for it.
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(appIntent);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * GET replies with the stored token. SET stores sys_value under "auth_token", replies with the
     * token read back, and then registers the notification token. Every reply goes through
     * callAuthTokenCallback with 1 for success or 0 with an empty value.
     */
    @Override
    public void authToken(String apiEndPoint, JSONObject params)
    {
        try
        {
            if(params.getJSONObject("APP").getString("sys_type").trim().toUpperCase().equals("GET"))
            {

                try
                {
                    // Appending "" turns a null token into the text "null" before it reaches the
                    // page.
                    callAuthTokenCallback(1, params.getJSONObject("APP").getInt("sys_request_code"), SYSTEM_Global.getAuthToken() + "");

                }
                catch (Exception e)
                {
                    try
                    {
                        callAuthTokenCallback(0, params.getJSONObject("APP").getInt("sys_request_code"), "");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else if(params.getJSONObject("APP").getString("sys_type").trim().toUpperCase().equals("SET"))
            {
                try
                {
                    // sys_value is stored as given, with no trimming; a missing key throws and
                    // leads to the failure reply.
                    String incomingAuthToken = "" + params.getJSONObject("APP").getString("sys_value");


                    SYSTEM_Global.prefStore.setString("auth_token", incomingAuthToken);

                    // The reply reads the token back through getAuthToken instead of echoing
                    // incomingAuthToken, so the page sees what the store now returns.
                    callAuthTokenCallback(1, params.getJSONObject("APP").getInt("sys_request_code"), SYSTEM_Global.getAuthToken() + "");
                }
                catch (Exception e)
                {
                    try
                    {
                        callAuthTokenCallback(0, params.getJSONObject("APP").getInt("sys_request_code"), "");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // Returning here skips notification registration whenever storing the token or
                    // building the reply failed.
                    return;
                }


                try
                {
                    // Registration goes ahead only for a non-null, non-blank notification token.
                    if(SYSTEM_Global.getNotificationToken() == null || SYSTEM_Global.getNotificationToken().equals(null) || SYSTEM_Global.getNotificationToken().trim().equals(""))
                        return;

                    // Posts the query string from DeviceProfile.buildAuthQuery to the registration
                    // endpoint. Failures are swallowed, so the success reply already queued for
                    // the page still stands.
                    MyFirebaseMessagingService.HttpPostTask httpPostTask = new MyFirebaseMessagingService.HttpPostTask();
                    String postParams = DeviceProfile.buildAuthQuery();

                    httpPostTask.execute(ApiEndpoints.getUrl("GET_NOTIFICATION_TOKEN_REGISTER"), postParams);
                }
                catch (Exception e)
                {
                }




            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same GET/SET pattern as authToken, but for one JSON string kept under "bubble_shell_json".
     * GET returns "" when nothing has been stored yet.
     */
    @Override
    public void jsonStorage(String apiEndPoint, JSONObject params)
    {
        try
        {
            if(params.getJSONObject("APP").getString("sys_type").trim().toUpperCase().equals("GET"))
            {
                try
                {
                    callJsonStorageCallback(1, params.getJSONObject("APP").getInt("sys_request_code"), SYSTEM_Global.prefStore.getString("bubble_shell_json", "") + "");
                }
                catch (Exception e)
                {
                    try
                    {
                        callJsonStorageCallback(0, params.getJSONObject("APP").getInt("sys_request_code"), "");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else if(params.getJSONObject("APP").getString("sys_type").trim().toUpperCase().equals("SET"))
            {
                try
                {
                    String incomingJson = "" + params.getJSONObject("APP").getString("sys_value");

                    SYSTEM_Global.prefStore.setString("bubble_shell_json", incomingJson);

                    callJsonStorageCallback(1, params.getJSONObject("APP").getInt("sys_request_code"), SYSTEM_Global.prefStore.getString("bubble_shell_json", "") + "");
                }
                catch (Exception e)
                {
                    try
                    {
                        callJsonStorageCallback(0, params.getJSONObject("APP").getInt("sys_request_code"), "");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reports only whether biometric authentication is available; nothing is shown to the user. On
     * Android Q and later it asks the platform BiometricManager. On older versions the fingerprint
     * compat checks are mapped onto the same status constants.
     */
    @Override
    public void biometricAuth(String apiEndPoint, JSONObject params)
    {


        int sdkVersion = Build.VERSION.SDK_INT;


        try
        {
            BiometricManager biometricManager = null;
            FingerprintManagerCompat fingerPrintManager = null;

            if(sdkVersion >= Build.VERSION_CODES.Q)
            {
                biometricManager = getSystemService(BiometricManager.class);
            }
            else
            {
                fingerPrintManager = FingerprintManagerCompat.from(this);
            }

            // The start value 0 equals BIOMETRIC_SUCCESS. Below Q, a device with hardware and
            // enrolled fingerprints keeps that value and lands in the success case.
            int biometricStatus = 0;

            if(sdkVersion >= Build.VERSION_CODES.Q)
            {
                biometricStatus = biometricManager.canAuthenticate();
            }
            else
            {
                if(!fingerPrintManager.isHardwareDetected()) {
                    biometricStatus = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
                } else if (!fingerPrintManager.hasEnrolledFingerprints()) {
                    biometricStatus = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                }
            }


            // Only BIOMETRIC_SUCCESS replies (1, true); the three error cases listed reply (0,
            // false). A status outside these four cases sends no reply.
            switch (biometricStatus) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    try
                    {
                        callBiometricAuthCallback(1, params.getJSONObject("APP").getInt("sys_request_code"), true);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    try
                    {
                        callBiometricAuthCallback(0, params.getJSONObject("APP").getInt("sys_request_code"), false);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:

                    try
                    {
                        callBiometricAuthCallback(0, params.getJSONObject("APP").getInt("sys_request_code"), false);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    try
                    {
                        callBiometricAuthCallback(0, params.getJSONObject("APP").getInt("sys_request_code"), false);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which is read as
     * not installed. The answer reaches the page through AppInstalledCallback after 150 ms, as (1,
     * true) or (0, false).
     */
    @Override
    public void isAppInstalled(String apiEndPoint, JSONObject params)
    {
        try
        {
            String appBundleID = "" + params.getJSONObject("APP").getString("sys_app_id");

            PackageManager pm = getPackageManager();

            boolean appInstalled;

            try
            {
                pm.getPackageInfo(appBundleID, PackageManager.GET_ACTIVITIES);

                appInstalled = true;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                appInstalled = false;
            }


            if(appInstalled)
            {
                int callbackReq = params.getJSONObject("APP").getInt("sys_request_code");

                webView.postDelayed(new AppInstalledCallback(this, 1, callbackReq, true), 150);

            }
            else
            {
                int callbackReq = params.getJSONObject("APP").getInt("sys_request_code");

                webView.postDelayed(new AppInstalledCallback(this, 0, callbackReq, false), 150);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a JSON object of device and app details and hands its text to DeviceInfoCallback
     * after 150 ms with success value 1.
     */
    @Override
    public void deviceInfo(String apiEndPoint, JSONObject params)
    {
        try
        {
            JSONObject objBuilder = new JSONObject();

            objBuilder.put("__BS_DEVICE_OS__", "android");
            // OS version, manufacturer, model and app version are URL-encoded in UTF-8, so a model
            // named "A B" is stored as "A+B". The app name and notification token are not encoded,
            // and a null token becomes the text "null".
            objBuilder.put("__BS_DEVICE_OS_VERSION__", "" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            objBuilder.put("__BS_DEVICE_MANUFACTURER__", "" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
            objBuilder.put("__BS_DEVICE_MODEL__", "" + URLEncoder.encode(Build.MODEL, "UTF-8"));
            objBuilder.put("__BS_APP_VERSION__", "" + URLEncoder.encode("1.0.0", "UTF-8"));
            objBuilder.put("__BS_APP_NAME__", "" + getString(R.string.app_name));
            objBuilder.put("__BS_NOTIFICATION_TOKEN__", "" + SYSTEM_Global.getNotificationToken());


            String deviceInfoJson = objBuilder.toString();


            final int callbackReq = params.getJSONObject("APP").getInt("sys_request_code");

            webView.postDelayed(new DeviceInfoCallback(this, 1, callbackReq, deviceInfoJson), 150);


        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * All intent extras are read before super.onCreate. The toolbar and mainContentArea are used
     * only after super.onCreate has run. Missing extras default to: empty URL and title, toolbar,
     * back button and refresh button shown, back icon "BACK", progress shown, GET request, and
     * request code 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        defaultUrl = "file:///android_asset/www/index_offline_obs.html";

        pageUrl = extrasReader.getStringExtra(getIntent(), "paramPageURL", "");
        pageTitle = extrasReader.getStringExtra(getIntent(), "paramPageTitle", "");

        toolbarVisible = extrasReader.getBooleanExtra(getIntent(), "paramPageToolbar", true);
        backButtonVisible = extrasReader.getBooleanExtra(getIntent(), "paramPageToolbarBackButton", true);
        backButtonIconName = extrasReader.getStringExtra(getIntent(), "paramPageToolbarBackButtonIcon", "BACK");
        refreshButtonVisible = extrasReader.getBooleanExtra(getIntent(), "paramPageToolbarRefreshButton", true);
        progressIndicatorVisible = extrasReader.getBooleanExtra(getIntent(), "paramPageProgressIndicator", true);

        isPostRequest = extrasReader.getBooleanExtra(getIntent(), "paramPageIsPostRequest", false);
        extrasReader.getStringExtra(getIntent(), "paramPagePostRequestValue", "");

        requestCode = extrasReader.getIntExtra(getIntent(), "paramPageRequestCode", 1);

        extrasReader.getStringExtra(getIntent(), "paramIsEnableSwapRefresh", "");

        super.onCreate(savedInstanceState);

        // Inflates the page layout into mainContentArea and returns that parent, so the later
        // lookups for the WebView and refresh layout search inside it.
        View contentView = ViewGroup.inflate(this, R.layout.page_default_webview, mainContentArea);

        setTitle("" + pageTitle);

        // The home-as-up arrow is turned off because the toolbar gets its own navigation icon and
        // click listener below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Only "CLOSE" (case-insensitive, trimmed) selects the close icon and BackClickListener.
        // Every other value, including the default "BACK", gets the arrow and
        // BackArrowClickListener.
        if(backButtonIconName.trim().toUpperCase().equals("CLOSE"))
        {
            toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            toolbar.setNavigationOnClickListener( new BackClickListener(this) );
        }
        else
        {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp);
            toolbar.setNavigationOnClickListener( new BackArrowClickListener(this) );
        }


        if(!toolbarVisible) toolbar.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The progress bar starts hidden whatever progressIndicatorVisible says.
        progressBar.setVisibility(View.GONE);


        webView = (ObservableWebView) contentView.findViewById(R.id.webView);

        final WebSettings webSettings = webView.getSettings();
        // JavaScript is on so the page can use the bridge. Pages may read file and content URLs
        // directly, but file-URL pages may not read other files or other origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);


        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);

        // Exposes a JsBridge, constructed with this activity as its listener, to page scripts as
        // window.Android. That is the route by which the page reaches handlers such as authToken
        // and qrCode.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images, while
        // still blocking others.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocus(View.FOCUS_DOWN);


        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        // The pull-to-refresh gesture starts disabled; the refresh listener stays attached for
        // when it is enabled.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener( new RefreshListener(this) );


        DeviceProfile.printLong("START->" + pageUrl);

        webView.setDownloadListener( new WebDownloadListener(this) );

        webView.setWebViewClient(new PageWebViewClient(this, this));

        webView.setWebChromeClient(new FileChooserChromeClient(this, this));


        // A POST sends a form body of the auth token, notification token, OS name and version, app
        // version and app id, each URL-encoded. A GET just loads pageUrl.
        if(isPostRequest)
        {
            String postParams = "";

            try
            {
                postParams = "__BS_AUTH_TOKEN__=" + URLEncoder.encode(SYSTEM_Global.getAuthToken(), "UTF-8") +
                        "&__BS_NOTIFICATION_TOKEN__=" + URLEncoder.encode(SYSTEM_Global.getNotificationToken(), "UTF-8") +
                        "&__BS_DEVICE_OS__=android" +
                        "&__BS_DEVICE_OS_VERSION__=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") +
                        "&__BS_APP_VERSION__=" + URLEncoder.encode("1.0.0", "UTF-8") +
                        "&__BS_APP_ID__=" + URLEncoder.encode("com.example.mobileapp", "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {

            }

            // After URL encoding the body is ASCII, so the platform default charset used by
            // getBytes does not change it.
            webView.postUrl(pageUrl, postParams.getBytes());
        }
        else
        {
            webView.loadUrl(pageUrl);

        }


        // The payment connector is created last, after the WebView and its clients exist.
        receiverHelper = new PayBillsConnector(this);


    }

    /**
     * Shows an androidx BiometricPrompt whose callbacks run on the main executor. The outcome is
     * only shown in a toast and is never sent to the page.
     */
    @Override
    public void biometric(String apiEndPoint, JSONObject params)
    {
        try
        {
            Executor newExecutor = null;

            // Activity.getMainExecutor exists from Android P on; ContextCompat provides the same
            // main-thread executor on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                newExecutor = getMainExecutor();
            }
            else
            {
                newExecutor = ContextCompat.getMainExecutor(this);
            }

            androidx.biometric.BiometricPrompt myPrompt = new androidx.biometric.BiometricPrompt(PAGE_Webview.this, newExecutor, new androidx.biometric.BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    Toast.makeText(PAGE_Webview.this, "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull androidx.biometric.BiometricPrompt.AuthenticationResult result) {
                    Toast.makeText(PAGE_Webview.this, "Authentication succeeded!", Toast.LENGTH_SHORT).show();
                }

            });


            Bundle bundle = new Bundle();
            bundle.putCharSequence("title", "Biometric Authentication");
            bundle.putBoolean("allow_device_credential", true);

            // The prompt has a title and allows the device credential, and it sets no negative
            // button.
            androidx.biometric.BiometricPrompt.PromptInfo mAuthInfo = new androidx.biometric.BiometricPrompt.PromptInfo.Builder().setTitle(bundle.getCharSequence("title")).setDeviceCredentialAllowed(bundle.getBoolean("allow_device_credential")).build();


            final CharSequence title = bundle.getCharSequence("title");
            final CharSequence negativeText = bundle.getCharSequence("negative_text");
            final boolean allowDeviceCredentials =
                    bundle.getBoolean("allow_device_credential");
            final boolean handlingDeviceCredentialResult =
                    bundle.getBoolean("handling_device_credential_result");

            // These checks read the same bundle the prompt was built from. Tracing them: the title
            // is non-empty; negative_text is absent while allow_device_credential is true;
            // handling_device_credential_result is false. So none of the four throws and
            // authenticate runs.
            if (TextUtils.isEmpty(title))
                throw new IllegalArgumentException("Title must be set and non-empty");
            if (TextUtils.isEmpty(negativeText) && !allowDeviceCredentials)
                throw new IllegalArgumentException("Negative text must be set and non-empty");
            if (!TextUtils.isEmpty(negativeText) && allowDeviceCredentials)
                throw new IllegalArgumentException(
                        "Can't have both negative button behavior and device credential enabled");
            if (handlingDeviceCredentialResult && !allowDeviceCredentials) {
                throw new IllegalArgumentException(
                        "Can't be handling device credential result without device credential enabled");
            }

            myPrompt.authenticate(mAuthInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each cleanup step has its own try block, so a failure in one does not skip the rest: dismiss
     * the dialog, clear and destroy the WebView, unregister the payment receiver, and only then
     * call super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            dialogHelper.dismiss();
        }
        catch (Exception e)
        {
        }


        try
        {
            if(webView != null)
            {
                webView.clearHistory();
                webView.destroy();
            }


        }
        catch (Exception ex)
        {
        }

        try
        {
            if(receiverHelper != null && receiverHelper.resultReceiver != null)
            {
                receiverHelper.context.unregisterReceiver(receiverHelper.resultReceiver);
            }
        }
        catch (Exception e)
        {
        }


        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop()
    {
        super.onStop();

    }

    /**
     * Handles two permission requests: the storage group under
     * SystemHelper.PERMISSION_REQUEST_CODE, which expects four grants, and location under 101,
     * which expects two.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case SystemHelper.PERMISSION_REQUEST_CODE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    Toast.makeText(this, getString(R.string.PERMISSION_REQUEST_STORAGE), Toast.LENGTH_LONG).show();

                    // When SystemHelper reports that no rationale should be shown, the app
                    // settings screen is opened so the user can grant the permission there.
                    if (!SystemHelper.shouldShowPermissionRationale(this)) SystemHelper.openAppSettings(this);
                }

                break;
            }

            case 101: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Answers the WebView's pending geolocation request for geoOrigin as allowed.
                    // retain is false, so the WebView does not remember the grant and asks again
                    // next time.
                    geoCallback.invoke(geoOrigin, true, false);

                } else {
                    Toast.makeText(this, getString(R.string.PERMISSION_REQUEST_LOCATION), Toast.LENGTH_LONG).show();

                    boolean rationale1 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean rationale2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (!rationale1 && !rationale2) {    // No rationale to show: open the app settings

                        SystemHelper.openAppSettings(this);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Runs bsAuthTokenCallback after 150 ms. JSONObject.quote turns the token into a JavaScript
     * string literal with quotes and backslashes escaped, so (1, 7, "ab\"c") runs
     * bsAuthTokenCallback(1, 7, "ab\"c"). A null token becomes the text "null" through
     * String.valueOf.
     */
    public void callAuthTokenCallback(final int successVal, final int requestCode, final String tokenVal)
    {
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.evaluateJavascript("bsAuthTokenCallback(" + successVal + ", " + requestCode + ", " + JSONObject.quote(String.valueOf(tokenVal)) + ")", null);
            }
        }, 150);
    }

    /**
     * Uses a javascript: URL instead of evaluateJavascript. The boolean prints as a bare literal,
     * so (0, 7, false) runs bsBiometricReaderAuthenticationCallback(0, 7, false).
     */
    public void callBiometricAuthCallback(final int successVal, final int requestCode, final boolean isReady)
    {
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl("javascript:bsBiometricReaderAuthenticationCallback(" + successVal + ", " + requestCode + ", " + isReady + ")");
            }
        }, 150);
    }

    /**
     * The third value is wrapped in single quotes without escaping. isNightModeEnabled always
     * passes "", so the answer travels in successVal.
     */
    public void callNightModeCallback(final int successVal, final int requestCode, final String isEnableAsString)
    {
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl("javascript:bsIsNightModeEnableCallback(" + successVal + ", " + requestCode + ", '" + isEnableAsString + "')");
            }
        }, 150);
    }

    /**
     * Same quoting and 150 ms delay as callAuthTokenCallback, with the stored JSON text passed as
     * a JavaScript string.
     */
    public void callJsonStorageCallback(final int successVal, final int requestCode, final String bubbleShellJson)
    {
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.evaluateJavascript("bsJSONStorageCallback(" + successVal + ", " + requestCode + ", " + JSONObject.quote(String.valueOf(bubbleShellJson)) + ")", null);
            }
        }, 150);
    }

    /**
     * Posted through PageResumeRunner with the usual 150 ms delay. onActivityResult calls it after
     * a child page opened by openPage returns.
     */
    public void reloadAfterResult()
    {
        webView.postDelayed(new PageResumeRunner(this), 150);
    }

    /**
     * Reloads the WebView's current URL, which can differ from pageUrl after navigation, and stops
     * the swipe refresh spinner.
     */
    public void reloadPage()
    {
        webView.loadUrl(webView.getUrl());
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * When sys_is_local is absent or null, the current URL is reloaded. When it is true, pageUrl
     * is loaded, which onExternalLink may have changed. When it is false, nothing happens. Both
     * loads are posted to the WebView so they run on the UI thread.
     */
    @Override
    public void refreshPage(String apiEndPoint, JSONObject params)
    {
        try
        {
            if(!params.getJSONObject("APP").isNull("sys_is_local"))
            {
                if(!params.getJSONObject("APP").getBoolean("sys_is_local")) return;


                webView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        webView.loadUrl(pageUrl);

                    }
                });
            }
            else
            {
                webView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        reloadPage();
                    }
                });
            }


        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a child page as a new instance of this activity. Each optional sys_* key is copied to
     * its extra only when present and non-null, so missing keys fall back to the defaults in
     * onCreate. A missing sys_url or sys_title throws, and nothing opens.
     */
    @Override
    public void openPage(String apiEndPoint, JSONObject params)
    {
        try
        {
            Intent intent = new Intent();
            intent.setClass(this, PAGE_Webview.class);
            intent.putExtra("paramModule", "" + apiEndPoint);
            intent.putExtra("paramPageURL", "" + params.getJSONObject("APP").getString("sys_url"));
            intent.putExtra("paramPageTitle", params.getJSONObject("APP").getString("sys_title"));

            if(!params.getJSONObject("APP").isNull("sys_toolbar")) intent.putExtra("paramPageToolbar", params.getJSONObject("APP").getBoolean("sys_toolbar"));
            if(!params.getJSONObject("APP").isNull("sys_toolbar_back_button")) intent.putExtra("paramPageToolbarBackButton", params.getJSONObject("APP").getBoolean("sys_toolbar_back_button"));
            if(!params.getJSONObject("APP").isNull("sys_toolbar_back_button_icon")) intent.putExtra("paramPageToolbarBackButtonIcon", params.getJSONObject("APP").getString("sys_toolbar_back_button_icon"));
            if(!params.getJSONObject("APP").isNull("sys_toolbar_refresh_button")) intent.putExtra("paramPageToolbarRefreshButton", params.getJSONObject("APP").getBoolean("sys_toolbar_refresh_button"));
            if(!params.getJSONObject("APP").isNull("sys_progress_indicator")) intent.putExtra("paramPageProgressIndicator", params.getJSONObject("APP").getBoolean("sys_progress_indicator"));
            if(!params.getJSONObject("APP").isNull("sys_is_post")) intent.putExtra("paramPageIsPostRequest", params.getJSONObject("APP").getBoolean("sys_is_post"));
            if(!params.getJSONObject("APP").isNull("sys_post_params")) intent.putExtra("paramPagePostRequestValue", params.getJSONObject("APP").getString("sys_post_params"));
            if(!params.getJSONObject("APP").isNull("sys_request_code")) intent.putExtra("paramPageRequestCode", params.getJSONObject("APP").getInt("sys_request_code"));

            intent.putExtra("paramWithGET", true);

            // Code 11111 routes the child's result to the reload branch of onActivityResult.
            startActivityForResult(intent, 11111);

            overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Recording the link here makes a later refreshPage with sys_is_local true return to it.
     */
    @Override
    public void onExternalLink(String url)
    {
        pageUrl = url;
    }

    /**
     * what 1 shows a toast and what 2 cancels a queued what 1. Any other message is reported as
     * unhandled by returning false.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what) {
            case 1:
                Toast.makeText(this, "WebView clicked", Toast.LENGTH_SHORT).show();
                return true;
            case 2:
                messageHandler.removeMessages(1);
                return true;
        }
        return false;
    }

    /**
     * Masks uiMode down to the night bits. The answer travels in the success value: 1 means night
     * mode is on, and 0 covers both off and undefined. Any other masked value sends no reply.
     */
    @Override
    public void isNightModeEnabled(String apiEndPoint, JSONObject params)
    {
        try
        {
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            {
                case Configuration.UI_MODE_NIGHT_YES:
                    callNightModeCallback(1, params.getJSONObject("APP").getInt("sys_request_code"), "");
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    callNightModeCallback(0, params.getJSONObject("APP").getInt("sys_request_code"), "");
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when sys_value is present and non-null. It brings this task to the front, along
     * with the home screen, before passing the trimmed value to the payment connector with this
     * activity as the listener.
     */
    @Override
    public void sarawakPay(String apiEndPoint, JSONObject params)
    {
        try
        {
            if(!params.getJSONObject("APP").isNull("sys_value"))
            {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);

                receiverHelper.startPayment(params.getJSONObject("APP").getString("sys_value").trim(), this);

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Routes results by request code. 11111 reloads after a child page. 10000 fills the file
     * chooser. 10001 and 10002 report QR and biometric reader results to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataAsIntent)
    {
        super.onActivityResult(requestCode, resultCode, dataAsIntent);

        // A child page closed through onBackPressed or closePage returns either RESULT_OK or
        // RESULT_CANCELED. This branch reloads for both, since it never checks resultCode.
        if(requestCode == 11111)
        {
            Bundle extras = dataAsIntent.getExtras();
            extras.getInt("sys_request_code");
            reloadAfterResult();
        }
        else if(requestCode == 10000)
        {
            // results stays null for any result other than RESULT_OK, and the WebView reads a null
            // as a cancelled chooser.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (dataAsIntent == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraImagePath != null) {
                        results = new Uri[]{cameraImageUri};
                    }


                } else {
                    String dataString = dataAsIntent.getDataString();
                    ClipData clipData = dataAsIntent.getClipData();

                    if (clipData != null || dataString != null) {
                        // Clip data holds a multi-file pick, and each item's URI is collected in
                        // order.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }

                        // dataString is checked after the clip data and replaces it when both
                        // exist. For example, three clip items plus a data string give a single
                        // URI.
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                    else {
                        // A result with neither clip data nor a data string falls back to the
                        // photo target, if createImageFile prepared one.
                        if (cameraImagePath != null) {
                            results = new Uri[]{cameraImageUri};
                        }
                    }
                }
            }

            filePathCallback.onReceiveValue(results);
            // Clearing the callback after it has been used once lets the next chooser request set
            // a fresh one.
            filePathCallback = null;

        }
        else if(requestCode == 10001)
        {
            // The request code comes back from the scanner's result extras. A failure replies
            // bsQRCodeReaderCallback(0, code, ''), and success passes the quoted "result" extra
            // with 1.
            if(resultCode != Activity.RESULT_OK)
            {
                webView.loadUrl("javascript:bsQRCodeReaderCallback(0, " + dataAsIntent.getExtras().getInt("sys_request_code") + ", '')");
                return;
            }

            webView.evaluateJavascript("bsQRCodeReaderCallback(1, " + dataAsIntent.getExtras().getInt("sys_request_code") + ", " + JSONObject.quote(String.valueOf(dataAsIntent.getExtras().getString("result"))) + ")", null);
        }
        else if(requestCode == 10002)
        {
            // Same reply pattern as the QR branch, but aimed at bsBiometricReaderCallback.
            if(resultCode != Activity.RESULT_OK)
            {
                webView.loadUrl("javascript:bsBiometricReaderCallback(0, " + dataAsIntent.getExtras().getInt("sys_request_code") + ", '')");
                return;
            }

            webView.evaluateJavascript("bsBiometricReaderCallback(1, " + dataAsIntent.getExtras().getInt("sys_request_code") + ", " + JSONObject.quote(String.valueOf(dataAsIntent.getExtras().getString("result"))) + ")", null);
        }
    }

    /**
     * With the back button shown, the activity finishes with RESULT_OK, an empty result and its
     * request code added to its own launch intent. Otherwise the page handles back through
     * bsBackButtonCallback and the activity stays open.
     */
    @Override
    public void onBackPressed()
    {
        if(backButtonVisible)
        {
            Intent intent = getIntent();
            intent.putExtra("result", "");
            intent.putExtra("sys_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }
        else
        {
            webView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.loadUrl("javascript:bsBackButtonCallback()");
                }
            }, 150);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        // The refresh item is inflated first and then hidden when the
        // paramPageToolbarRefreshButton extra was false.
        if(!refreshButtonVisible) menu.findItem(R.id.menu_refresh).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The refresh item reloads the current URL through reloadPage. Every other item goes to
        // the base activity.
        if(item.getItemId() == R.id.menu_refresh)
        {
            reloadPage();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On ACTION_DOWN over the WebView, message 1 is queued for 500 ms later unless a message 2
     * cancels it. Returning false lets the WebView still receive the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (v.getId() == R.id.webView)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                messageHandler.sendEmptyMessageDelayed(1, 500);
            }
        }


        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    public boolean vibTest = true;

    /**
     * When sys_is_local is absent or null, the page closes with RESULT_OK. When it is true, it
     * closes with RESULT_CANCELED. When it is false, it returns without closing. The result intent
     * carries an empty result and this page's request code.
     */
    @Override
    public void closePage(String apiEndPoint, JSONObject params)
    {
        try
        {
            if(params.getJSONObject("APP").isNull("sys_is_local"))
            {
                Intent intent = getIntent();
                intent.putExtra("result", "");
                intent.putExtra("sys_request_code", requestCode);
                setResult(RESULT_OK, intent);
            }
            else
            {
                if(!params.getJSONObject("APP").getBoolean("sys_is_local")) return;

                Intent intent = getIntent();
                intent.putExtra("result", "");
                intent.putExtra("sys_request_code", requestCode);
                setResult(RESULT_CANCELED, intent);
            }

            finish();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Vibrates once for 150 ms. Android O and later use a one-shot VibrationEffect at default
     * amplitude, and older versions use the deprecated duration overload. params is not read.
     */
    @Override
    public void vibration(String apiEndPoint, JSONObject params)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                ((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            else
            {
                ((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Starts QrScannerActivity with the module name and request code. The reply in
     * onActivityResult reads sys_request_code from the scanner's result extras, not from
     * paramRequestCode.
     */
    @Override
    public void qrCode(String apiEndPoint, JSONObject params)
    {
        try
        {
            Intent intent = new Intent();
            intent.setClass(this, QrScannerActivity.class);
            intent.putExtra("paramModule", "" + apiEndPoint);
            intent.putExtra("paramRequestCode", params.getJSONObject("APP").getInt("sys_request_code"));

            startActivityForResult(intent, 10001);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
