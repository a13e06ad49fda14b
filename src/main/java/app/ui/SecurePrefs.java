/*
 * encrypt and decrypt reach the key in SecureKeyStore through appContext, so prefixed values
 * cannot be written or read until it is assigned. Legacy values are readable only while
 * StringCrypto's session key is set. migrateValue combines these to rewrite a stored value in
 * prefixed form.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Moves SharedPreferences values to a prefixed, encrypted form and reads them back.
 * Values starting with '{' or '[' are plain text; other unprefixed values are legacy
 * ciphertext.
 */
public abstract class SecurePrefs {
    /**
     * volatile makes an assignment made on one thread visible to readers on other threads.
     */
    public static volatile Context appContext;
    public static final String encryptedPrefix;

    static {
        encryptedPrefix = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    }

    public static void migrateValue(SharedPreferences sharedPreferences, String key) {
        String plain;
        String encrypted;
        if (sharedPreferences != null && key != null) {
            String stored;
            try {
                // A non-string value stored under the key throws ClassCastException, and such
                // entries are left untouched.
                stored = sharedPreferences.getString(key, null);
            } catch (ClassCastException unused) {
                return;
            }
            // Values that already carry the prefix are skipped, and so is legacy ciphertext while
            // no session key is set.
            if (stored != null && !stored.isEmpty() && !stored.startsWith(encryptedPrefix)) {
                char charAt = stored.charAt(0);
                if (charAt == '{' || charAt == '[' || StringCrypto.sSessionKey != null) {
                    char charAt2 = stored.charAt(0);
                    if (charAt2 != '{' && charAt2 != '[') {
                        try {
                            plain = StringCrypto.sSessionKey != null ? StringCrypto.decrypt(stored) : null;
                        } catch (Exception unused) {
                            plain = null;
                        }
                    } else {
                        plain = stored;
                    }
                    // Legacy text that fails to decrypt leaves plain null, which leads to the key
                    // being removed; a failed encrypt writes nothing.
                    if (plain == null) {
                        encrypted = null;
                    } else {
                        encrypted = encrypt(plain);
                    }
                    if (plain == null || encrypted != null) {
                        // Only write if the stored value was not changed meanwhile.
                        synchronized (SecurePrefs.class) {
                            // The value is re-read under the class lock and changed only if it
                            // still equals what was read earlier, so a value changed in the
                            // meantime is not overwritten; commit writes synchronously.
                            String current = sharedPreferences.getString(key, null);
                            if (current != null && current.equals(stored)) {
                                if (plain != null) {
                                    sharedPreferences.edit().putString(key, encrypted).commit();
                                } else {
                                    sharedPreferences.edit().remove(key).commit();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static String encrypt(String str) {
        if (str == null) {
            return null;
        }
        Context context = appContext;
        byte[] key = context == null ? null : SecureKeyStore.getKey(context);
        if (key == null) {
            return null;
        }
        try {
            byte[] encrypt = GcmCipher.encrypt(key, str.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line, and the prefix marks it for decrypt.
            return encryptedPrefix + Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Exception unused) {
            return null;
        }
    }

    public static String decrypt(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        if (str.startsWith(encryptedPrefix)) {
            Context context = appContext;
            byte[] key = context == null ? null : SecureKeyStore.getKey(context);
            if (key == null) {
                return null;
            }
            try {
                // Flag 2 is Base64.NO_WRAP, which matches encrypt; any exception during decoding
                // or decryption gives null.
                return new String(GcmCipher.decrypt(key, Base64.decode(str.substring(encryptedPrefix.length()), 2)), StandardCharsets.UTF_8);
            } catch (Exception unused) {
                return null;
            }
        }
        char charAt = str.charAt(0);
        if (charAt == '{' || charAt == '[') {
            return str;
        }
        // Legacy ciphertext is tried with StringCrypto only while its session key is set; failures
        // and unrecognized text return null.
        if (StringCrypto.sSessionKey != null) {
            try {
                return StringCrypto.decrypt(str);
            } catch (Exception unused) {
            }
        }
        return null;
    }
}
