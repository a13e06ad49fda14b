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
    public static volatile Context appContext;
    public static final String encryptedPrefix;

    static {
        encryptedPrefix = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    }

    public static void migrateValue(SharedPreferences sharedPreferences, String str) {
        String decrypt;
        String encrypt;
        if (sharedPreferences != null && str != null) {
            String string;
            try {
                string = sharedPreferences.getString(str, null);
            } catch (ClassCastException unused) {
                return;
            }
            if (string != null && !string.isEmpty() && !string.startsWith(encryptedPrefix)) {
                char charAt = string.charAt(0);
                if (charAt == '{' || charAt == '[' || StringCrypto.sSessionKey != null) {
                    char charAt2 = string.charAt(0);
                    if (charAt2 != '{' && charAt2 != '[') {
                        try {
                            decrypt = StringCrypto.sSessionKey != null ? StringCrypto.decrypt(string) : null;
                        } catch (Exception unused) {
                            decrypt = null;
                        }
                    } else {
                        decrypt = string;
                    }
                    if (decrypt == null) {
                        encrypt = null;
                    } else {
                        encrypt = encrypt(decrypt);
                    }
                    if (decrypt == null || encrypt != null) {
                        // Only write if the stored value was not changed meanwhile.
                        synchronized (SecurePrefs.class) {
                            String string2 = sharedPreferences.getString(str, null);
                            if (string2 != null && string2.equals(string)) {
                                if (decrypt != null) {
                                    sharedPreferences.edit().putString(str, encrypt).commit();
                                } else {
                                    sharedPreferences.edit().remove(str).commit();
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
            return encryptedPrefix + Base64.encodeToString(encrypt, 2);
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
                return new String(GcmCipher.decrypt(key, Base64.decode(str.substring(encryptedPrefix.length()), 2)), StandardCharsets.UTF_8);
            } catch (Exception unused) {
                return null;
            }
        }
        char charAt = str.charAt(0);
        if (charAt == '{' || charAt == '[') {
            return str;
        }
        if (StringCrypto.sSessionKey != null) {
            try {
                return StringCrypto.decrypt(str);
            } catch (Exception unused) {
            }
        }
        return null;
    }
}
