// Background thread that keeps the splash screen up for a short while, then opens Home or Login.
package app.menu;

import android.content.Intent;

import my.gov.norlenix.jkr.PAGE_Home;
import my.gov.norlenix.jkr.PAGE_Login;
import my.gov.norlenix.jkr.PAGE_SplashScreen;
import my.gov.norlenix.jkr.SYSTEM_Global;

/**
 * Waits up to SPLASH_MILLIS on itself; the splash's dispatchTouchEvent calls notifyAll on this
 * thread to end the wait early. Home opens when a session (encrypted passcode) is stored, Login
 * otherwise, and the splash then finishes.
 */
public class SplashThread extends Thread {

    private static final long SPLASH_MILLIS = 3000;

    public final PAGE_SplashScreen splash;

    public SplashThread(PAGE_SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                wait(SPLASH_MILLIS);
            }
        } catch (InterruptedException e) {
            // an interrupted wait still moves on to the next page
        }

        Intent intent = new Intent();
        if (!SYSTEM_Global.getEncryptedPasscode().trim().equals("")) {
            intent.setClass(splash, PAGE_Home.class);
        } else {
            intent.setClass(splash, PAGE_Login.class);
        }
        splash.startActivity(intent);
        splash.finish();
    }
}
