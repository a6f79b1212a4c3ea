/*
 * Robolectric tests of the PAGE_Webview screen: open builds and sets up the activity with a fixed
 * page URL plus per-test extras, idle advances the main looper clock so posted tasks run, request
 * fakes a WebResourceRequest with a dynamic proxy, and click presses a popup button by its visible
 * text. The tests drive the WebViewClient and WebChromeClient the activity installed on its
 * WebView, then read the outcome from ShadowWebView, the started activities, toasts and dialogs.
 * PostRecorder replaces WebView.postUrl in the one test configured with it and keeps the posted
 * address and body in static fields.
 */
package my.gov.norlenix.jkr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import my.com.sains.jkrscompetencyworkshop2021.R;

/** Jobs 8, 10, 11, 15: the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class PAGE_WebviewTest {
    /**
     * Passed as paramPageURL to every opened page and expected back as the loaded, posted or
     * reloaded address.
     */
    static final String URL = "https://portal.example/event21/page-0-0-3-VENUE.html";

    /**
     * The test extras are merged after paramPageURL; setup() runs the lifecycle through resume, so
     * the first load has already happened on return.
     */
    static PAGE_Webview open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PAGE_Webview.class).putExtra("paramPageURL", URL);
        return Robolectric.buildActivity(PAGE_Webview.class, intent.putExtras(extras)).setup().get();
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs each task due by then;
        // idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static WebResourceRequest request(String url) {
        // The proxy answers getUrl with the parsed Uri and every other method with Boolean true,
        // e.g. isForMainFrame is true, so only boolean-returning methods besides getUrl can be
        // called on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : (Object) true);
    }

    static void click(Dialog dialog, int text) {
        // The first of the two popup buttons that is visible and shows the given string is
        // clicked; if neither matches, the test fails with that text.
        for (int id : new int[] {R.id.btnPopupDialog1, R.id.btnPopupDialog2}) {
            Button b = dialog.findViewById(id);
            if (b.getVisibility() == View.VISIBLE && b.getText().equals(dialog.getContext().getString(text))) { b.performClick(); return; }
        }
        fail("no button " + dialog.getContext().getString(text));
    }

    @Test
    public void pageLoadsWithTitleIconsRefreshLoadingDialogAndOfflineFallback() {
        // A close value for the back button icon selects the close drawable checked below.
        PAGE_Webview page = open(new Intent().putExtra("paramPageTitle", "Venue").putExtra("paramPageToolbarBackButtonIcon", "close"));
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(URL, web.getLastLoadedUrl());
        assertEquals("Venue", page.toolbar.getTitle().toString());
        assertEquals(R.drawable.ic_close_white_24dp, shadowOf(page.toolbar.getNavigationIcon()).getCreatedFromResId());
        assertTrue(page.toolbar.getMenu().findItem(R.id.menu_refresh).isVisible());
        // File pages may not reach other origins or other file URLs.
        assertFalse(page.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(page.webView.getSettings().getAllowFileAccessFromFileURLs());

        // Clearing the recorded URL shows that the refresh item reloads the page rather than
        // leaving the first load in place.
        ReflectionHelpers.setField(web, "lastUrl", null);
        shadowOf(page).clickMenuItem(R.id.menu_refresh);
        assertEquals(URL, web.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        // Starting a load shows the loading dialog once posted tasks run; finishing it removes the
        // fragment tagged PROGRESS.
        client.onPageStarted(page.webView, URL, null);
        idle(0);
        assertTrue(page.dialogHelper.getDialog().isShowing());
        client.onPageFinished(page.webView, URL);
        idle(0);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("PROGRESS"));

        List<String> loads = new ArrayList<>();
        // This WebView subclass records loadUrl calls instead of loading, so the fallback address
        // can be checked.
        WebView shown = new WebView(page) { public void loadUrl(String url) { loads.add(url); } };
        // A host lookup error for the page itself makes the client load the offline asset page
        // into the WebView it was handed, after a delay under 100 ms.
        client.onReceivedError(shown, request(URL), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return ""; }
        });
        idle(100);
        assertEquals(List.of("file:///android_asset/www/index_offline_obs.html"), loads);

        // Without the refresh extra the menu item is hidden, and with no icon extra the back arrow
        // is used.
        PAGE_Webview plain = open(new Intent().putExtra("paramPageToolbarRefreshButton", false));
        assertEquals(R.drawable.ic_arrow_back_white_18dp, shadowOf(plain.toolbar.getNavigationIcon()).getCreatedFromResId());
        assertFalse(plain.toolbar.getMenu().findItem(R.id.menu_refresh).isVisible());
    }

    @Implements(WebView.class)
    public static class PostRecorder extends ShadowWebView {
        static String url, body;
        @Implementation
        protected void postUrl(String u, byte[] data) { url = u; body = new String(data); }
    }

    @Test
    @Config(shadows = PostRecorder.class)
    public void postRequestSendsTheAuthFields() {
        // The space in "tok 1" appears as "+" in the body, which shows form URL encoding of the
        // fields.
        SYSTEM_Global.prefStore.setString("auth_token", "tok 1");
        PAGE_Webview page = open(new Intent().putExtra("paramPageIsPostRequest", true));
        // A POST page goes through postUrl, so loadUrl never records an address.
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(URL, PostRecorder.url);
        // The body doubles as the failure message; startsWith leaves the fields after the device
        // OS unchecked.
        assertTrue(PostRecorder.body, PostRecorder.body.startsWith("__BS_AUTH_TOKEN__=tok+1&__BS_NOTIFICATION_TOKEN__=&__BS_DEVICE_OS__=android&"));
    }

    @Test
    public void telMailtoAndSmsLinksGoToTheirApps() {
        PAGE_Webview page = open(new Intent());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // With activity checking on, starting an unresolved intent throws, and the client must
        // still report the link as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no dialer, no mail app
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("tel:0123")));
        assertEquals("No phone app found.", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("mailto:a@b.example")));
        assertEquals("No mail app found.", ShadowToast.getTextOfLatestToast());
        // With checking off, started intents are recorded even though no app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("tel:0123")));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request("mailto:a@b.example")));
        assertEquals("mailto:a@b.example", shadowOf(page).getNextStartedActivity().getDataString());

        // The sms link carries a URL-encoded body; the client rewrites it as an smsto URI and an
        // sms_body extra with %20 decoded to spaces.
        String sms = "sms:0123?body=See%20you%20at%209";
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request(sms)));
        // The toast appears with checking off, so the page resolves an SMS app itself before
        // starting one.
        assertEquals("No SMS app found.", ShadowToast.getTextOfLatestToast());
        ComponentName smsApp = new ComponentName("sms.app", "sms.app.Send");
        // An activity accepting ACTION_SENDTO with the smsto scheme is registered, so the next
        // attempt resolves.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(smsApp);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(smsApp, filter);
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request(sms)));
        Intent send = shadowOf(page).getNextStartedActivity();
        assertEquals("smsto:0123", send.getDataString());
        assertEquals("See you at 9", send.getStringExtra("sms_body"));

        // A normal https link returns false, leaving the WebView to load it, and starts no
        // activity.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, request(URL)));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void alertAndConfirmShowAppPopups() {
        PAGE_Webview page = open(new Intent());
        boolean[] confirmed = {false};
        // The result receiver stores whether the popup confirmed; OK confirms, so confirmed
        // becomes true.
        JsResult alert = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true tells the WebView that the app shows the alert itself.
        assertTrue(shadowOf(page.webView).getWebChromeClient().onJsAlert(page.webView, URL, "Saved", alert));
        idle(0);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.txtPopupDialogBody);
        assertEquals("Saved", text.getText().toString());
        click(ShadowDialog.getLatestDialog(), R.string.SYSTEM_OK);
        assertTrue(confirmed[0]);

        JsResult confirm = new JsResult(r -> {});
        shadowOf(page.webView).getWebChromeClient().onJsConfirm(page.webView, URL, "Delete?", confirm);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel on the confirm popup cancels the JsResult and closes the dialog.
        click(dialog, R.string.SYSTEM_CANCEL);
        assertTrue(shadowOf(confirm).wasCancelled());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backReturnsResultOrCallsThePage() {
        PAGE_Webview page = open(new Intent().putExtra("paramPageRequestCode", 7));
        // The toolbar's only ImageButton checked for is its navigation button, pressed here to go
        // back.
        for (int i = 0; i < page.toolbar.getChildCount(); i++)
            if (page.toolbar.getChildAt(i) instanceof ImageButton) page.toolbar.getChildAt(i).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The finished page returns RESULT_OK with the request code it was opened with, 7.
        assertEquals(7, shadowOf(page).getResultIntent().getIntExtra("sys_request_code", 0));

        // With the toolbar back button hidden, the hardware back key is handed to the page's
        // script instead of closing the screen.
        PAGE_Webview app = open(new Intent().putExtra("paramPageToolbarBackButton", false));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 200 ms lets the posted back handling run before the checks.
        idle(200);
        assertFalse(app.isFinishing());
        assertEquals("javascript:bsBackButtonCallback()", shadowOf(app.webView).getLastLoadedUrl());
    }
}
