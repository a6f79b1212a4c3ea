/*
 * Application subclass that opens the app's private preference file once, wraps it in an
 * EncryptedPreferences, and exposes it through static accessors. Each setter passes its value
 * through prefStore.encrypt and writes it under a fixed key. Each getter reads through
 * prefStore.getString with a default. Every accessor dereferences the static prefStore, so none
 * may run before onCreate has assigned it.
 */
package my.gov.norlenix.jkr;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.menu.common.intent.EncryptedPreferences;

import androidx.multidex.MultiDex;

public class SYSTEM_Global extends Application
{
    /**
     * Shared by every accessor; it stays null until onCreate runs.
     */
    public static EncryptedPreferences prefStore;
    /**
     * Key read by getLocale and written by setForceLocale, so both follow any change to it.
     */
    public static String forceLocalKey = "force_local";

    public static String getNotificationToken()
    {
        return prefStore.getString("notification_token", "");
    }

    public static void setEncryptedPasscode(String encrypted_passcode)
    {
        SharedPreferences.Editor editor = prefStore.preferences.edit();
        editor.putString("encrypted_passcode", prefStore.encrypt(encrypted_passcode));
        // commit writes synchronously before returning, so a getter called next sees the new
        // value.
        editor.commit();
    }

    public static String getEncryptedPasscode()
    {
        return prefStore.getString("encrypted_passcode", "");
    }

    public static void setHomePageExit(boolean pageExit)
    {
        SharedPreferences.Editor editor = prefStore.preferences.edit();
        // The boolean is stored as the string "true" or "false", then encrypted.
        editor.putString("home_page_exit", prefStore.encrypt(Boolean.toString(pageExit)));
        editor.commit();
    }

    public static void setForceLocale(String locale)
    {
        SharedPreferences.Editor editor = prefStore.preferences.edit();
        editor.putString(forceLocalKey, prefStore.encrypt(locale));
        editor.commit();
    }

    public static String getLocale()
    {
        // Returns "en" when no forced locale has been stored.
        return prefStore.getString(forceLocalKey, "en");
    }

    public static void setMobileVersion(String version)
    {
        SharedPreferences.Editor editor = prefStore.preferences.edit();
        editor.putString("mobile_version", prefStore.encrypt(version));
        editor.commit();
    }

    public static void setMobileVersionAndroid(String version)
    {
        SharedPreferences.Editor editor = prefStore.preferences.edit();
        editor.putString("mobile_version_android", prefStore.encrypt(version));
        editor.commit();
    }

    public static void setPasscode(String passcode)
    {
        SharedPreferences.Editor editor = prefStore.preferences.edit();
        editor.putString("passcode", prefStore.encrypt(passcode));
        editor.commit();
    }

    public static void setUserId(String user_id)
    {
        SharedPreferences.Editor editor = prefStore.preferences.edit();
        editor.putString("user_id", prefStore.encrypt(user_id));
        editor.commit();
    }

    public static String getAuthToken()
    {
        return prefStore.getString("auth_token", "");
    }

    @Override
    public void onCreate()
    {
        // Assigned before super.onCreate, so prefStore is ready for code that runs during
        // application start-up.
        prefStore = new EncryptedPreferences(this, getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE));

        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // The base context must be attached first, because MultiDex.install reads application
        // information from it.
        super.attachBaseContext(base);
        // installs secondary dex files only when the VM cannot load them itself
        MultiDex.install(this);
    }

}
