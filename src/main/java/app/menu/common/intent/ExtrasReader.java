/*
 * Reads typed values from an Intent's extras and falls back to the caller's default. The default
 * is used only when the intent has no extras bundle or the bundle lacks the key.
 */
package app.menu.common.intent;

import android.content.Intent;

public class ExtrasReader {
    public int getIntExtra(Intent intent, String keyName, int defaultValue) {
        if (intent.getExtras()!=null) {
            if (intent.getExtras().containsKey(keyName)) {
                // The default passed to getIntExtra only matters if the stored value is not an
                // int.
                defaultValue = intent.getIntExtra(keyName, defaultValue);
            }
        }

        return defaultValue;
    }

    public String getStringExtra(Intent intent, String keyName, String defaultValue) {
        if (intent.getExtras()!=null) {
            if (intent.getExtras().containsKey(keyName)) {
                // A key that is present returns its stored value, even null, and never the
                // default.
                return intent.getStringExtra(keyName);
            }
        }

        // the default is returned as text, so a null default becomes "null"
        return "" + defaultValue;
    }

    public boolean getBooleanExtra(Intent intent, String keyName, boolean defaultValue) {
        if (intent.getExtras()!=null) {
            if (intent.getExtras().containsKey(keyName)) {
                defaultValue = intent.getBooleanExtra(keyName, defaultValue);
            }
        }

        return defaultValue;
    }
}
