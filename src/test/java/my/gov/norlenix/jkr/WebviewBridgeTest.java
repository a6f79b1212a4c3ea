package my.gov.norlenix.jkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.menu.common.web.JsBridge;
import app.scanner.QrScannerActivity;

/** Job 9: the page's Android.callBack(json) reaches each module; callbacks go back into the page. */
@RunWith(RobolectricTestRunner.class)
public class WebviewBridgeTest {

    static final String PAGE = "https://portal.example/event21/page.html";

    static PAGE_Webview open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PAGE_Webview.class).putExtra("paramPageURL", PAGE);
        return Robolectric.buildActivity(PAGE_Webview.class, intent).setup().get();
    }

    /** The page's call: the WebView runs interface methods on its own background thread. */
    static void call(PAGE_Webview page, String json) throws InterruptedException {
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        Thread t = new Thread(() -> bridge.callBack(json));
        t.start();
        t.join(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void module(PAGE_Webview page, String module, String fields) throws InterruptedException {
        call(page, "{\"APP\":{\"sys_module\":\"" + module + "\",\"sys_request_code\":7" + fields + "}}");
    }

    @Test
    public void eachModuleActsAndAnswersThePage() throws Exception {
        PAGE_Webview page = open();
        ShadowWebView web = shadowOf(page.webView);
        ShadowActivity act = shadowOf(page);

        module(page, "OPENPAGE", ",\"sys_url\":\"https://portal.example/next\",\"sys_title\":\"\"");
        Intent open = act.getNextStartedActivityForResult().intent;
        assertEquals(PAGE_Webview.class.getName(), open.getComponent().getClassName());
        assertEquals("https://portal.example/next", open.getStringExtra("paramPageURL"));
        assertEquals(7, open.getIntExtra("paramPageRequestCode", 0));

        module(page, "QRCODE", "");
        ShadowActivity.IntentForResult qr = act.getNextStartedActivityForResult();
        assertEquals(QrScannerActivity.class.getName(), qr.intent.getComponent().getClassName());
        assertEquals(10001, qr.requestCode);
        act.receiveResult(qr.intent, Activity.RESULT_OK, new Intent().putExtra("sys_request_code", 7).putExtra("result", "CODE-1"));
        assertEquals("bsQRCodeReaderCallback(1, 7, \"CODE-1\")", web.getLastEvaluatedJavascript());

        module(page, "BIOMETRIC", "");
        assertEquals("Biometric Authentication", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authentication succeeded!", ShadowToast.getTextOfLatestToast());

        ((ShadowBiometricManager) Shadow.extract(page.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        module(page, "BIOMETRICAUTH", "");
        assertEquals("javascript:bsBiometricReaderAuthenticationCallback(1, 7, true)", web.getLastLoadedUrl());

        module(page, "JSONSTORAGE", ",\"sys_type\":\"SET\",\"sys_value\":\"{\\\"a\\\":1}\"");
        assertEquals("{\"a\":1}", SYSTEM_Global.prefStore.getString("bubble_shell_json", ""));
        module(page, "JSONSTORAGE", ",\"sys_type\":\"get\"");
        assertEquals("bsJSONStorageCallback(1, 7, \"{\\\"a\\\":1}\")", web.getLastEvaluatedJavascript());

        module(page, "VIBRATION", "");
        Vibrator vibrator = (Vibrator) page.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());

        module(page, "DEVICEINFO", "");
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:bsJSONDeviceInfoCallback(1, 7, '"));
        assertTrue(web.getLastLoadedUrl().contains("__BS_DEVICE_OS__\\u0022:\\u0022android"));

        module(page, "ISAPPINSTALLED", ",\"sys_app_id\":\"" + page.getPackageName() + "\"");
        assertEquals("javascript:bsIsAppInstalledCallback(1, 7, true)", web.getLastLoadedUrl());

        SYSTEM_Global.prefStore.setString("auth_token", "tok-1");
        module(page, "AUTHTOKEN", ",\"sys_type\":\"GET\"");
        assertEquals("bsAuthTokenCallback(1, 7, \"tok-1\")", web.getLastEvaluatedJavascript());

        module(page, "OPENWITH", ",\"sys_type\":\"YOUTUBE\",\"sys_url\":\"https://www.youtube.com/watch?v=abc123\"");
        assertEquals("vnd.youtube:abc123", act.getNextStartedActivity().getDataString());
        module(page, "OPENWITH", ",\"sys_type\":\"BROWSER\",\"sys_url\":\"https://portal.example/doc\"");
        assertEquals("https://portal.example/doc", act.getNextStartedActivity().getDataString());

        module(page, "ISNIGHTMODEENABLE", "");
        assertEquals("javascript:bsIsNightModeEnableCallback(0, 7, '')", web.getLastLoadedUrl());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.other";
        launcher.activityInfo.name = "com.example.other.Main";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other"), launcher);
        module(page, "RUNAPP", ",\"sys_app_id\":\"com.example.other\"");
        assertEquals("com.example.other.Main", act.getNextStartedActivity().getComponent().getClassName());

        module(page, "REFRESHPAGE", ",\"sys_is_local\":true");
        assertEquals(PAGE, web.getLastLoadedUrl());

        module(page, "CLOSEPAGE", "");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, act.getResultCode());
        assertEquals(1, act.getResultIntent().getIntExtra("sys_request_code", 0));
    }

    @Test
    public void moduleNamesIgnoreCaseAndSpacesUnknownOrMissingAppIgnored() throws Exception {
        PAGE_Webview page = open();
        Vibrator vibrator = (Vibrator) page.getSystemService(Context.VIBRATOR_SERVICE);
        call(page, "{\"sys_module\":\"VIBRATION\"}");
        module(page, "VIBRATE", "");
        call(page, "not json");
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(PAGE, shadowOf(page.webView).getLastLoadedUrl());

        module(page, "  vIbRaTiOn ", "");
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
    }
}
