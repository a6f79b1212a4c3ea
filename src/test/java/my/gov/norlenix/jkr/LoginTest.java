/*
 * Robolectric tests for PAGE_Login against the portal, which is made sure to be running before
 * each test. login() types a passcode, clicks Login, checks the PROGRESS loading dialog and waits
 * for it to close. The reply then either opens Home with the session stored or raises a popup,
 * which popup() finds once the looper is idle. The store links, the register page and a start-up
 * extra are checked through the intents the page starts.
 */
package my.gov.norlenix.jkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import my.gov.norlenix.jkr.lib.dialog.PopupDialogFragment;
import my.com.sains.jkrscompetencyworkshop2021.R;

/** Jobs 2-4: passcode login, register link, update prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startPortal() {
        portal.PortalStandIn.ensureRunning();
    }

    static PAGE_Login page(Intent intent) {
        return Robolectric.buildActivity(PAGE_Login.class, intent).setup().get();
    }

    /** Types the passcode, clicks Login and waits until the loading dialog is gone. */
    static PAGE_Login login(PAGE_Login page, String passcode) throws InterruptedException {
        ((EditText) page.findViewById(R.id.txtPasscode)).setText(passcode);
        page.findViewById(R.id.btnLogin).performClick();
        // Runs the pending fragment transaction so the PROGRESS dialog can be found right after
        // the click.
        page.getSupportFragmentManager().executePendingTransactions();
        DialogFragment loader = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("PROGRESS");
        assertEquals(page.getString(R.string.SYSTEM_LOADING), ((TextView) loader.getDialog().findViewById(R.id.txtLoadingDialogMessage)).getText().toString());
        // Polls up to 500 times, with a looper idle and a 20 ms sleep each time (about 10
        // seconds), until the PROGRESS fragment is removed.
        for (int i = 0; i < 500 && page.getSupportFragmentManager().findFragmentByTag("PROGRESS") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull("loader dismissed", page.getSupportFragmentManager().findFragmentByTag("PROGRESS"));
        return page;
    }

    static PopupDialogFragment popup(PAGE_Login page) {
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is found by its fragment tag and must be showing; callers read its message and
        // press its buttons.
        PopupDialogFragment popup = (PopupDialogFragment) page.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(popup.dialog.isShowing());
        return popup;
    }

    @Test
    public void currentVersionStoresSessionEncryptedAndOpensHome() throws Exception {
        PAGE_Login page = page(new Intent());
        EditText field = page.findViewById(R.id.txtPasscode);
        field.setText("abc1234");
        // For example, "abc1234" is stored as "ABC123".
        assertEquals("upper-cased, at most 6", "ABC123", field.getText().toString());

        login(page, field.getText().toString());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PAGE_Home.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals("enc-ABC123", SYSTEM_Global.getEncryptedPasscode());
        // The stored encrypted_passcode must not hold the plaintext, while the decrypted passcode
        // and the user id from the reply are readable.
        assertFalse(SYSTEM_Global.prefStore.preferences.getString("encrypted_passcode", "").contains("ABC123"));
        assertEquals("ABC123", SYSTEM_Global.prefStore.getString("passcode", ""));
        assertEquals("Delegate One", SYSTEM_Global.prefStore.getString("user_id", ""));
    }

    @Test
    public void outOfDateVersionPopupDownloadOpensStoreAndOkDismisses() throws Exception {
        PAGE_Login page = login(page(new Intent()), "OLD001");
        PopupDialogFragment popup = popup(page);
        assertTrue(popup.message.contains("out of date"));
        // An out-of-date reply leaves no session stored.
        assertEquals("", SYSTEM_Global.getEncryptedPasscode());

        popup.positiveButton.performClick();
        assertFalse(popup.dialog.isShowing());
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store details page for this package.
        assertEquals("market://details?id=" + page.getPackageName(), store.getDataString());

        popup = popup(login(page, "OLD001"));
        popup.negativeButton.performClick();
        assertFalse(popup.dialog.isShowing());
        // The negative button only dismisses: nothing starts and the page stays open.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void errorReplyUnreadableReplyAndNoNetworkShowPopups() throws Exception {
        PAGE_Login page = login(page(new Intent()), "NOPE99");
        PopupDialogFragment popup = popup(page);
        assertTrue(popup.message, popup.message.contains("401"));
        popup.positiveButton.performClick();
        assertFalse(popup.dialog.isShowing());

        // checkVersion returns false for a reply it cannot parse and shows the parse-error popup.
        assertFalse(page.checkVersion("<html>garbage"));
        assertEquals(page.getString(R.string.SYSTEM_RETURN_DATA_PARSE_ERROR), popup(page).message);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // With the active network disconnected, login still shows the loading dialog, then the
        // no-internet popup, and no activity starts.
        login(page, "ABC123");
        assertEquals(page.getString(R.string.SYSTEM_NO_INTERNET), popup(page).message);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void registerTextOpensRegistrationPageInWebview() {
        PAGE_Login page = page(new Intent());
        page.findViewById(R.id.txtRegister).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PAGE_Webview.class.getName(), next.getComponent().getClassName());
        // The register link opens the portal's registration page in PAGE_Webview.
        assertEquals("https://portal.example/event21/modules/event/registration.php", next.getStringExtra("paramPageURL"));
    }

    @Test
    public void downloadNewVersionExtraOpensStorePage() {
        PAGE_Login page = page(new Intent().putExtra("paramDownloadNewVersion", true));
        // The paramDownloadNewVersion extra opens the store page during start-up, with no click
        // needed.
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + page.getPackageName(), store.getDataString());
    }
}
