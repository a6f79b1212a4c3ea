/*
 * Robolectric tests for handing a payment order from a web page to an external pay app and
 * returning its result. payFromPage sends the page's bridge a module message carrying the order.
 * The page then either starts the pay app by its action or, when that app is not installed,
 * reports 'fail' to the page. payAppReports plays the pay app's side by calling the result
 * service's binder, and the test checks the javascript: URL the web view loaded last.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.menu.common.web.JsBridge;
import my.gov.norlenix.jkr.PAGE_Webview;
import torrevik.paylibrary.SarawakPayResultService;

/** Job 19: bridge SARAWAKPAY hands the order to the pay app; its result comes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHandOffTest {

    static final String PAY_APP = "my.gov.norlenix.paybills";

    static PAGE_Webview payFromPage(String order) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PAGE_Webview.class)
                .putExtra("paramPageURL", "https://portal.example/event21/pay.html");
        PAGE_Webview page = Robolectric.buildActivity(PAGE_Webview.class, intent).setup().get();
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        // The bridge is called from a separate thread, joined for at most 5 seconds, because
        // WebView calls JavaScript interface methods off the main thread; idle() then runs what
        // the call posted to the main looper.
        Thread t = new Thread(() -> bridge.callBack("{\"APP\":{\"sys_module\":\"SARAWAKPAY\",\"sys_value\":\"" + order + "\"}}"));
        t.start();
        t.join(5000);
        idle();
        return page;
    }

    /** The pay app, another program, reports through the binder of the app's result service. */
    static void payAppReports(int state, String token) throws Exception {
        SarawakPayResultService service = Robolectric.buildService(SarawakPayResultService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // AIDL stubs check the interface token before reading arguments, so it is written first,
        // followed by the state int and the token string.
        data.writeInterfaceToken("torrevik.paylibrary.SarawerPayAidl");
        data.writeInt(state);
        data.writeString(token);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // This rethrows any exception the service wrote into the reply, so a failing call fails
        // the test.
        reply.readException();
        idle();
    }

    static void idle() {
        // Advances the main looper clock by 200 ms and runs the tasks due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void orderGoesToPayAppAndItsResultBackToThePage() throws Exception {
        PackageInfo payApp = new PackageInfo();
        payApp.packageName = PAY_APP;
        payApp.applicationInfo = new ApplicationInfo();
        payApp.applicationInfo.packageName = PAY_APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(payApp);

        // The padded order shows the page trims it before putting it into orderInfo.
        PAGE_Webview page = payFromPage(" ORDER-1 ");
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PAY_APP + ".login.InitActivity", pay.getAction());
        assertEquals("ORDER-1", pay.getStringExtra("orderInfo"));
        assertEquals(page.getPackageName(), pay.getStringExtra("pkgName"));

        payAppReports(0, "unpaid");
        assertEquals("javascript:bsSarawakPayCallback('unpaid')", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void missingPayAppFailsAndStateMinusOneIsIgnored() throws Exception {
        PAGE_Webview page = payFromPage("ORDER-2");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("javascript:bsSarawakPayCallback('fail')", shadowOf(page.webView).getLastLoadedUrl());

        payAppReports(-1, "unpaid");
        // State -1 leaves the web view's last loaded URL at the earlier 'fail' call.
        assertEquals("javascript:bsSarawakPayCallback('fail')", shadowOf(page.webView).getLastLoadedUrl());
    }
}
