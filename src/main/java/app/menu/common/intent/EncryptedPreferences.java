// Wraps the app's SharedPreferences so that string values are stored AES/GCM-encrypted.
package app.menu.common.intent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every value is stored as Base64 of a random 12-byte IV followed by the AES/GCM ciphertext. The
 * AES key is generated once with SecureRandom and kept, Base64-encoded, in the same preferences
 * under KEY_ENTRY. Callers may also write encrypt(value) into preferences themselves; getString
 * reads both the same way.
 */
public class EncryptedPreferences {

    /** Preference entry that holds the Base64 AES key; no app value uses this name. */
    private static final String KEY_ENTRY = "encrypted_preferences_aes_key";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final int KEY_LENGTH = 32;

    public SharedPreferences preferences;

    private SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public EncryptedPreferences(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns the stored key, creating and committing a new one on first use or when the stored
     * entry is unreadable (values written with an earlier key then read back as defaults).
     */
    private synchronized SecretKeySpec getKey() {
        if (key != null) {
            return key;
        }
        String stored = preferences.getString(KEY_ENTRY, null);
        if (stored != null) {
            try {
                byte[] raw = Base64.decode(stored, Base64.NO_WRAP);
                if (raw.length == KEY_LENGTH) {
                    key = new SecretKeySpec(raw, "AES");
                    return key;
                }
            } catch (IllegalArgumentException e) {
                // unreadable key entry: a new key is generated below
            }
        }
        byte[] raw = new byte[KEY_LENGTH];
        random.nextBytes(raw);
        preferences.edit().putString(KEY_ENTRY, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        key = new SecretKeySpec(raw, "AES");
        return key;
    }

    /**
     * Encrypts value with a fresh random IV. A null value gives null, so storing it removes the
     * entry.
     */
    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] cipherText = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /** Reverses encrypt; throws for anything that was not produced by encrypt with this key. */
    private String decrypt(String encrypted) throws Exception {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("Value too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** Returns the decrypted value, or defaultValue when the key is absent or cannot be decrypted. */
    public String getString(String key, String defaultValue) {
        String stored;
        try {
            stored = preferences.getString(key, null);
        } catch (ClassCastException e) {
            return defaultValue;
        }
        if (stored == null) {
            return defaultValue;
        }
        try {
            return decrypt(stored);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Encrypts value and commits it under key; a null value removes the entry. */
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, encrypt(value));
        editor.commit();
    }

    /** Stores the push notification token read back by SYSTEM_Global.getNotificationToken. */
    public void setNotificationToken(String token) {
        setString("notification_token", token);
    }
}
