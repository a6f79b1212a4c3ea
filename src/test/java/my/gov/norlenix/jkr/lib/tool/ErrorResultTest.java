package my.gov.norlenix.jkr.lib.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.gov.norlenix.jkr.lib.dialog.PopupDialogFragment;
import my.gov.norlenix.jkr.PAGE_Login;

/** SystemHelper.showIfError: the error-result check behind every login reply. */
@RunWith(RobolectricTestRunner.class)
public class ErrorResultTest {

    static String popupAfter(PAGE_Login page, String result, boolean expected) {
        assertEquals(expected, SystemHelper.showIfError(page, result));
        shadowOf(Looper.getMainLooper()).idle();
        PopupDialogFragment popup = (PopupDialogFragment) page.getSupportFragmentManager().findFragmentByTag("");
        if (popup == null) return null;
        assertTrue(popup.dialog.isShowing());
        popup.positiveButton.performClick();
        assertFalse("OK dismisses", popup.dialog.isShowing());
        page.getSupportFragmentManager().beginTransaction().remove(popup).commitNow();
        return popup.message;
    }

    @Test
    public void errorMarkersGiveTrueAndPopupOthersFalse() {
        PAGE_Login page = Robolectric.buildActivity(PAGE_Login.class).setup().get();
        assertEquals("server down", popupAfter(page, "@@ERRORMESSAGE@@server down", true));
        assertEquals("E42", popupAfter(page, "x@@ERRORCODE@@ E42 ", true));
        assertEquals("msg", popupAfter(page, "@@ERRORCODE@@E1@@ERRORMESSAGE@@msg", true));
        assertNull(popupAfter(page, "{\"data\":{}}", false));
        assertNull(popupAfter(page, null, false));
    }
}
