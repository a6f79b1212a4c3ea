/*
 * Tests that token registrations reach PortalStandIn, whose shared registrations list is filled
 * from requests made off the test thread. Each test records the list size first, so entries from
 * earlier tests are not counted, and registrationAfter then polls until one more entry exists,
 * running main-looper tasks on the way. One test registers on PAGE_Home's resume; the other does
 * it through the page bridge once a notification token is stored.
 */
package my.gov.norlenix.jkr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import app.menu.common.web.JsBridge;
import portal.PortalStandIn;

/** Job 7: the auth query goes to the token registration endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TokenRegistrationTest {

    @Before
    public void startPortal() {
        // ensureRunning is called before each test so a registration can be recorded.
        PortalStandIn.ensureRunning();
    }

    /** Waits until the stand-in holds more than {@code count} registrations and returns the newest. */
    static Map<String, String> registrationAfter(int count) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds, each running due main-looper tasks so work
        // posted there proceeds; with count 3 it waits for size 4 and returns index 3.
        for (int i = 0; i < 500 && PortalStandIn.registrations.size() <= count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one new entry is expected, so a second registration fails the test.
        assertEquals(count + 1, PortalStandIn.registrations.size());
        return PortalStandIn.registrations.get(count);
    }

    @Test
    public void homeResumePostsAuthQuery() throws Exception {
        SYSTEM_Global.prefStore.setString("auth_token", "A1");
        // Both tokens are stored before the activity starts; setup runs PAGE_Home through resume,
        // which sends the registration.
        SYSTEM_Global.prefStore.setNotificationToken("N1");
        int before = PortalStandIn.registrations.size();
        Robolectric.buildActivity(PAGE_Home.class, new Intent()).setup();
        Map<String, String> reg = registrationAfter(before);
        assertEquals("A1", reg.get("__BS_AUTH_TOKEN__"));
        assertEquals("N1", reg.get("__BS_NOTIFICATION_TOKEN__"));
        assertEquals("android", reg.get("__BS_DEVICE_OS__"));
    }

    @Test
    public void bridgeAuthTokenSetStoresTokenAndRegistersOnlyWithNotificationToken() throws Exception {
        PAGE_Webview page = Robolectric.buildActivity(PAGE_Webview.class,
                new Intent().putExtra("paramPageURL", "https://portal.example/page.html")).setup().get();
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
        // An AUTHTOKEN SET call with the value tok and request code 7, as a page would send it.
        String json = "{\"APP\":{\"sys_module\":\"AUTHTOKEN\",\"sys_type\":\"SET\",\"sys_value\":\"tok\",\"sys_request_code\":7}}";
        int before = PortalStandIn.registrations.size();

        // The page is answered with success and the stored token; registrationAfter later expects
        // the only new entry to carry N2, so this first call must not post one.
        bridge.callBack(json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("tok", SYSTEM_Global.getAuthToken());
        assertEquals("bsAuthTokenCallback(1, 7, \"tok\")", shadowOf(page.webView).getLastEvaluatedJavascript());

        // With N2 stored the repeated call registers, carrying both tokens.
        SYSTEM_Global.prefStore.setNotificationToken("N2");
        bridge.callBack(json);
        // Tasks run in order, so a post from the first call would have arrived before this one.
        Map<String, String> reg = registrationAfter(before);
        assertEquals("tok", reg.get("__BS_AUTH_TOKEN__"));
        assertEquals("N2", reg.get("__BS_NOTIFICATION_TOKEN__"));
    }
}
