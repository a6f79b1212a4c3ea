/*
 * Robolectric tests for the splash screen's hand-over. splashHandOver waits for the splash
 * thread's timed sleep, ends it with a touch and returns the next started intent. That intent must
 * open Login without a stored session and Home with one.
 */
package my.gov.norlenix.jkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher screen hands over to Login or Home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static Intent splashHandOver() throws InterruptedException {
        PAGE_SplashScreen splash = Robolectric.buildActivity(PAGE_SplashScreen.class).setup().get();
        // Waits up to 400 × 5 ms for the splash thread to sleep, so the touch lands during the
        // wait it is meant to cut short.
        for (int i = 0; i < 400 && splash.splashThread.getState() != Thread.State.TIMED_WAITING; i++) Thread.sleep(5);
        long start = System.currentTimeMillis();
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        splash.splashThread.join(5000);
        assertTrue("a touch ends the wait early", System.currentTimeMillis() - start < 2000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSessionSplashOpensLoginAndStoreIsEncrypted() throws Exception {
        assertNotNull(SYSTEM_Global.prefStore);
        assertEquals(PAGE_Login.class.getName(), splashHandOver().getComponent().getClassName());

        SYSTEM_Global.setPasscode("ABC123");
        // The raw preference value must not contain the plaintext, while prefStore.getString
        // decrypts it and returns the default for an absent key.
        String raw = SYSTEM_Global.prefStore.preferences.getString("passcode", "");
        assertFalse(raw.contains("ABC123"));
        assertEquals("ABC123", SYSTEM_Global.prefStore.getString("passcode", ""));
        assertEquals("none", SYSTEM_Global.prefStore.getString("absent", "none"));
    }

    @Test
    public void withSessionSplashOpensHome() throws Exception {
        SYSTEM_Global.setEncryptedPasscode("enc-ABC123");
        assertEquals(PAGE_Home.class.getName(), splashHandOver().getComponent().getClassName());
    }
}
