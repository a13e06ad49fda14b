/*
 * Keeps a 32-byte key in private SharedPreferences as a prefixed string. From API 23 the key is
 * encrypted with the secret key from UiHelper.getSecretKey, below that with the public key of a
 * keystore key pair, and it is stored as plain Base64 when wrapping throws. loadOrCreateKey reads
 * the string and unwraps it through decryptPayload, rewraps a plain entry with wrapKey, or else
 * generates and saves a fresh key. Keystore failures while unwrapping are counted in the same
 * preferences, so the stored key is replaced only after repeated failures spread over a day.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

public abstract class KeyVault {
    /**
     * Preference file name and the preference keys for the wrapped key and the failure
     * bookkeeping, each set once in the static block.
     */
    public static final String prefsName;
    public static final String keyField;
    public static final String failureCountField;
    public static final String failureTimeField;
    /**
     * Alias and keystore type used by getRsaKeyEntry for both lookup and generation.
     */
    public static final String aliasName;
    public static final String keystoreType;

    /**
     * Every stored key string begins with one of these prefixes, and decryptPayload tests them in
     * the order gcm, rsa, plain.
     */
    public static final String gcmPrefix;
    public static final String rsaPrefix;
    public static final String plainPrefix;

    public static volatile byte[] cachedKey;
    /**
     * Set on the first keystore failure in this process, so the persisted failure count grows by
     * at most one per process rather than once per call.
     */
    public static boolean migrationAttempted;

    static {
        prefsName = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        keyField = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        failureCountField = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        failureTimeField = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        aliasName = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        keystoreType = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        gcmPrefix = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        rsaPrefix = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        plainPrefix = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        migrationAttempted = false;
    }


    /**
     * Returns the 32-byte key. It returns null while keystore failures are still within the grace
     * rules, or when a new key could not be committed. A decoded value of any length other than 32
     * falls through to a new key, which overwrites the old one.
     */
    public static byte[] loadOrCreateKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String stored = prefs.getString(keyField, "");
        // getString defaults to empty, so an empty value means no key has been stored yet.
        if (!stored.isEmpty()) {
            byte[] decoded = null;
            try {
                decoded = decryptPayload(stored);
            } catch (CryptoException | IllegalArgumentException | BadPaddingException e) {
                // unreadable payload: a new key is generated below
            } catch (Throwable tolerable) {
                // keystore trouble: only give up the stored key after repeated failures over a day
                long now = System.currentTimeMillis();
                int failures = prefs.getInt(failureCountField, 0);
                long firstFailure = prefs.getLong(failureTimeField, 0L);
                if (!migrationAttempted) {
                    migrationAttempted = true;
                    failures++;
                    SharedPreferences.Editor editor = prefs.edit().putInt(failureCountField, failures);
                    // Starts the one-day window on the first failure, and restarts it if the
                    // stored time lies in the future, for example after the clock was set back.
                    if (firstFailure <= 0L || firstFailure > now) {
                        firstFailure = now;
                        editor.putLong(failureTimeField, now);
                    }
                    editor.commit();
                }
                // Null is returned unless at least three failures are recorded and the first is a
                // day old. For example, failures=3 with the first failure 25 hours ago falls
                // through, and a new key replaces the stored one.
                if (failures < 3 || firstFailure <= 0L || now - firstFailure < TimeUnit.DAYS.toMillis(1L)) {
                    return null;
                }
            }
            // A successful decode clears the failure bookkeeping, so a later outage starts
            // counting from zero.
            if (decoded != null && decoded.length == 32) {
                if (prefs.contains(failureCountField) || prefs.contains(failureTimeField)) {
                    prefs.edit().remove(failureCountField).remove(failureTimeField).commit();
                }
                // A plain entry is rewrapped and saved only if wrapping now succeeds, because
                // wrapKey falls back to the plain prefix on any error.
                if (stored.startsWith(plainPrefix)) {
                    String upgraded = wrapKey(context, decoded);
                    if (!upgraded.startsWith(plainPrefix)) {
                        prefs.edit().putString(keyField, upgraded).commit();
                    }
                }
                return decoded;
            }
        }
        // A fresh random key is created when no key is stored, the payload is unreadable, the
        // length is wrong, or an outage has outlasted the grace limit.
        byte[] newKey = new byte[32];
        new SecureRandom().nextBytes(newKey);
        String wrapped = wrapKey(context, newKey);
        // commit returns false when the write fails, and null is returned then so that no key is
        // handed out without being persisted.
        return prefs.edit().putString(keyField, wrapped).remove(failureCountField).remove(failureTimeField).commit() ? newKey : null;
    }

    /**
     * On API 23 and later this uses encryptGcm, and below that it encrypts with the public key of
     * the keystore key pair. Any Throwable from either path is caught and produces plainPrefix
     * plus Base64 of the raw key.
     */
    public static String wrapKey(Context context, byte[] key) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return gcmPrefix + encryptGcm(key);
            KeyStore.PrivateKeyEntry entry = getRsaKeyEntry(context, true);
            Cipher cipher = getRsaCipher();
            cipher.init(Cipher.ENCRYPT_MODE, entry.getCertificate().getPublicKey());
            return rsaPrefix + Base64.encodeToString(cipher.doFinal(key), Base64.NO_WRAP);
        } catch (Throwable ignored) {
            return plainPrefix + Base64.encodeToString(key, Base64.NO_WRAP);
        }
    }

    /**
     * Lets the cipher choose its own IV, then returns the Base64 IV, a separator string and the
     * Base64 ciphertext. It passes true to getSecretKey, while decryptPayload passes false.
     */
    public static String encryptGcm(byte[] data) throws CryptoException, BadPaddingException, KeyStoreException, CertificateException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, UnrecoverableKeyException, NoSuchProviderException, IOException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        cipher.init(Cipher.ENCRYPT_MODE, UiHelper.getSecretKey(true));
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /**
     * Picks the format by prefix. Unusable formats throw CryptoException, while cipher, keystore
     * and Base64 errors propagate, and loadOrCreateKey sorts them into unreadable payloads versus
     * keystore trouble.
     */
    public static byte[] decryptPayload(String stored) throws CryptoException, BadPaddingException, KeyStoreException, CertificateException, NoSuchAlgorithmException, NoSuchPaddingException, UnrecoverableEntryException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, IOException, InvalidAlgorithmParameterException {
        if (stored.startsWith(gcmPrefix)) {
            // A GCM entry cannot be read below API 23, so it is reported as unreadable and
            // loadOrCreateKey then generates a new key.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                throw new CryptoException(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            String payload = stored.substring(gcmPrefix.length());
            // payload is "<iv>:<ciphertext>", both Base64
            int iv = payload.indexOf(58);
            // Rejects a missing separator and also an empty IV part at index 0.
            if (iv <= 0)
                throw new CryptoException(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            Cipher cipher = Cipher.getInstance(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            SecretKey secretKey = UiHelper.getSecretKey(false);
            byte[] ivBytes = Base64.decode(payload.substring(0, iv).getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
            // Uses a 128-bit tag, so a changed ciphertext or the wrong key fails in doFinal with a
            // BadPaddingException subtype, which leads loadOrCreateKey to create a new key.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, ivBytes));
            return cipher.doFinal(Base64.decode(payload.substring(iv + 1).getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
        }
        if (stored.startsWith(rsaPrefix)) {
            String payload = stored.substring(rsaPrefix.length());
            // Passing false never generates a pair here, so a missing alias surfaces as
            // CryptoException.
            KeyStore.PrivateKeyEntry entry = getRsaKeyEntry(null, false);
            if (entry == null)
                throw new CryptoException(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            Cipher cipher = getRsaCipher();
            cipher.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            return cipher.doFinal(Base64.decode(payload.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
        }
        // A value with none of the three prefixes is unreadable.
        if (!stored.startsWith(plainPrefix))
            throw new CryptoException(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        return Base64.decode(stored.substring(plainPrefix.length()).getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
    }

    /**
     * Loads the keystore without a stream and returns the existing entry for aliasName. When the
     * alias is absent it returns null if createIfMissing is false; otherwise it generates a
     * 2048-bit pair with serial 1 and a certificate valid for 30 years from now, then reads the
     * pair back.
     */
    public static KeyStore.PrivateKeyEntry getRsaKeyEntry(Context context, boolean createIfMissing) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException {
        KeyStore keyStore = KeyStore.getInstance(keystoreType);
        keyStore.load(null);
        if (keyStore.containsAlias(aliasName)) return (KeyStore.PrivateKeyEntry) keyStore.getEntry(aliasName, null);
        if (!createIfMissing) return null;

        java.util.Calendar start = java.util.Calendar.getInstance();
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.YEAR, 30);
        KeyPairGenerator generator = KeyPairGenerator.getInstance(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), keystoreType);
        // The spec builder needs a Context, and the only caller passing null, decryptPayload, also
        // passes false and so never gets here.
        generator.initialize(new KeyPairGeneratorSpec.Builder(context)
                .setAlias(aliasName)
                .setSubject(new X500Principal(StringDecryptor.decrypt(new byte[]{}, new byte[]{})))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .setKeySize(2048)
                .build());
        generator.generateKeyPair();
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry(aliasName, null);
    }

    /**
     * Below API 23 this first tries a transformation with an explicit provider and falls back to
     * the plain lookup on any exception. From API 23 only the plain lookup is used.
     */
    public static Cipher getRsaCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                return Cipher.getInstance(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            } catch (Exception ignored) {
            }
        }
        return Cipher.getInstance(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
    }
}
