/*
 * Keeps one 32-byte secret per app, stored in private SharedPreferences as a prefixed string and
 * cached in memory after the first load. getKey serialises loading through readOrGenerateKey,
 * which decodes the stored string with decodeKey or, when it is missing, unreadable or the wrong
 * length, creates a random key and stores it via encodeKey. encodeKey wraps the key with the
 * secret from UiHelper.getSecretKey(true) and falls back to plain Base64 if that throws. decodeKey
 * also accepts an rsaPrefix form that encodeKey never writes. Errors other than bad data are
 * counted in the same preferences, so a key is replaced only after repeated failures over a day.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class SecureKeyStore {
    /**
     * Volatile so the unlocked read in getKey sees a fully assigned array; callers only ever
     * receive clones, so the cached bytes cannot be changed through a returned value.
     */
    public static volatile byte[] cachedKey;

    public static final String prefsName;

    static {
        // Assigning the finals declared further down is legal here because they are only written,
        // not read, before their declarations.
        prefsName = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
        keyPrefKey = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
        failCountKey = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
        failTimeKey = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
        keyAlias = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
        keyStoreType = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
        gcmPrefix = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
        rsaPrefix = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
        plainPrefix = Decryptor.fogger.decrypt(new byte[] {}, new byte[] {});
    }

    public static final String keyAlias;

    public static final String keyStoreType;

    public static final String gcmPrefix;

    public static final String rsaPrefix;

    public static final String keyPrefKey;

    public static final String failCountKey;

    public static final String failTimeKey;

    /**
     * Returns a copy of the key, or null when none could be loaded or when nothing is cached and
     * context is null; a null result is not cached, so the next call tries again.
     */
    public static byte[] getKey(Context context) {
        byte[] cached = cachedKey;
        if (cached != null) {
            return cached.clone();
        }
        // Checked again under the class lock so that concurrent first calls run readOrGenerateKey
        // only once.
        synchronized (SecureKeyStore.class) {
            if (cachedKey == null && context != null) {
                // Prefers the application context and falls back to the given one when that is
                // null.
                Context app = context.getApplicationContext();
                try {
                    cachedKey = readOrGenerateKey(app != null ? app : context);
                } catch (ClassCastException otherValueUnderKey) {
                    // The key's prefs entry holds a value of another type: no key.
                    cachedKey = null;
                }
            }
            return cachedKey == null ? null : cachedKey.clone();
        }
    }

    /**
     * Chooses the decoding by prefix in the order gcmPrefix, rsaPrefix, plainPrefix; any other
     * string throws CryptoException, which readOrGenerateKey treats as no usable key.
     */
    public static byte[] decodeKey(String encoded) throws
                                                                                  BadPaddingException,
                                                                                  KeyStoreException,
                                                                                  CertificateException,
                                                                                  UnrecoverableEntryException,
                                                                                  IOException,
                                                                                  NoSuchAlgorithmException,
                                                                                  IllegalBlockSizeException,
                                                                                  NoSuchPaddingException,
                                                                                  NoSuchProviderException,
                                                                                  InvalidKeyException,
                                                                                  InvalidAlgorithmParameterException, CryptoException {
        // AES-GCM wrapped: "<iv>:<ciphertext>", both Base64
        if (encoded.startsWith(gcmPrefix)) {
            String payload = encoded.substring(gcmPrefix.length());
            // A result of zero or less rejects both a missing separator and an empty IV part.
            int sep = payload.indexOf(':');
            if (sep <= 0) throw new CryptoException(Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}));
            Cipher cipher = Cipher.getInstance(Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}));
            SecretKey aesKey = UiHelper.getSecretKey(false);
            byte[] iv = Base64.decode(payload.substring(0, sep).getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
            // With a 128-bit tag, a changed ciphertext or a different key makes doFinal throw a
            // BadPaddingException subtype instead of returning bytes, and readOrGenerateKey then
            // generates a new key.
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
            return cipher.doFinal(Base64.decode(payload.substring(sep + 1).getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
        }
        // Wrapped with the private key held in the platform key store
        if (encoded.startsWith(rsaPrefix)) {
            String payload = encoded.substring(rsaPrefix.length());
            KeyStore ks = KeyStore.getInstance(keyStoreType);
            // load(null) initialises the provider-backed store, which takes no stream or password.
            ks.load(null);
            // A missing alias gives a null entry, which is reported as CryptoException on the next
            // line.
            KeyStore.PrivateKeyEntry entry = ks.containsAlias(keyAlias)
                    ? (KeyStore.PrivateKeyEntry) ks.getEntry(keyAlias, null) : null;
            if (entry == null) throw new CryptoException(Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}));
            Cipher cipher = Cipher.getInstance(Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}));
            cipher.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            return cipher.doFinal(Base64.decode(payload.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
        }
        // Unwrapped key stored as plain Base64
        if (encoded.startsWith(plainPrefix))
            return Base64.decode(encoded.substring(plainPrefix.length()).getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        throw new CryptoException(Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}));
    }

    /**
     * Set on the first non-data failure in this process, so each run adds at most one to the
     * stored failure count.
     */
    public static boolean failureRecorded = false;

    public static final String plainPrefix;

    /**
     * Returns the stored key when it decodes to 32 bytes, otherwise stores and returns a new one;
     * returns null if a non-data failure has not yet met the count and time limit, or if the new
     * key could not be committed.
     */
    public static byte[] readOrGenerateKey(Context context){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The empty default means no stored key, which leads straight to generation.
        String stored = prefs.getString(keyPrefKey, "");
        byte[] existing = null;
        if (!stored.isEmpty()) {
            try {
                existing = decodeKey(stored);
            } catch (CryptoException | BadPaddingException | IllegalArgumentException invalid) {
                existing = null;
            } catch (Throwable hardware) {
                // The stored key is replaced only after at least 3 failures spanning a day or more
                long now = System.currentTimeMillis();
                int failCount = prefs.getInt(failCountKey, 0);
                long firstFailure = prefs.getLong(failTimeKey, 0L);
                if (!failureRecorded) {
                    failureRecorded = true;
                    failCount++;
                    android.content.SharedPreferences.Editor e = prefs.edit().putInt(failCountKey, failCount);
                    // A missing or future first-failure time is reset to now, so a changed clock
                    // cannot shorten the waiting period.
                    if (firstFailure <= 0L || firstFailure > now) {
                        e.putLong(failTimeKey, now);
                        firstFailure = now;
                    }
                    e.commit();
                }
                // Example: failures on three runs, the first at T and now T+25h, give count 3 and
                // a span of 90,000,000 ms, which is at least 86,400,000, so execution falls
                // through and, with existing still null, replaces the key; at T+2h it returns null
                // and the stored value is kept.
                if (failCount < 3 || firstFailure <= 0L || (now - firstFailure) < 86400000L) return null;
            }
            // Any other length counts as unusable and is regenerated.
            if (existing != null && existing.length == 32) {
                // A successful decode clears the failure counters, so later errors start a new
                // count.
                if (prefs.contains(failCountKey) || prefs.contains(failTimeKey)) {
                    prefs.edit().remove(failCountKey).remove(failTimeKey).commit();
                }
                // A key stored as plain Base64 is rewritten in wrapped form, but only if wrapping
                // now succeeds; otherwise the stored value is left unchanged.
                if (stored.startsWith(plainPrefix)) {
                    String replacement = encodeKey(existing);
                    if (!replacement.startsWith(plainPrefix)) {
                        prefs.edit().putString(keyPrefKey, replacement).commit();
                    }
                }
                return existing;
            }
        }
        byte[] generated = new byte[32];
        new SecureRandom().nextBytes(generated);
        String encoded = encodeKey(generated);
        // The new key is returned only if commit reports the write, so a key that was not stored
        // is never handed out.
        return prefs.edit().putString(keyPrefKey, encoded).remove(failCountKey).remove(failTimeKey).commit() ? generated : null;
    }

    /**
     * Any error from wrapping, including errors that are not exceptions, falls back to the plain
     * form, so this method does not throw.
     */
    public static String encodeKey(byte[] key) {
        try {
            return gcmPrefix + encryptWithKeystore(key);
        } catch (Throwable hardware) {
        }
        return plainPrefix + Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static String encryptWithKeystore(byte[] key) throws
                                                                                      UnrecoverableKeyException,
                                                                                      KeyStoreException,
                                                                                      CertificateException,
                                                                                      NoSuchAlgorithmException,
                                                                                      IOException,
                                                                                      NoSuchPaddingException,
                                                                                      NoSuchProviderException,
                                                                                      InvalidKeyException,
                                                                                      InvalidAlgorithmParameterException,
                                                                                      IllegalBlockSizeException,
                                                                                      BadPaddingException, CryptoException {
        Cipher cipher = Cipher.getInstance(Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}));
        cipher.init(Cipher.ENCRYPT_MODE, UiHelper.getSecretKey(true));
        // The IV comes from cipher.getIV after init, and it is stored before the ciphertext
        // because decodeKey splits the payload at its first ':' and reads the IV from the left
        // part.
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + Decryptor.fogger.decrypt(new byte[] {}, new byte[] {}) + Base64.encodeToString(cipher.doFinal(key), Base64.NO_WRAP);
    }
}
