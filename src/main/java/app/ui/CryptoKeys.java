package app.ui;

import android.security.keystore.KeyProperties;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The per-IMEI keys of the check requests: encrypt(imei, key) is the HMAC-SHA256 of the IMEI under the key
 * the app shares with its server, so the request (StringCrypto.encryptWithKey) and its answer use the same
 * 32-byte key. key is restored from the stored key blob at start (AppInitializer); without it there is no key.
 */
public abstract class CryptoKeys {
    public static volatile byte[] key;

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (key == null || key.length == 0) {
            throw new IllegalStateException("no shared key restored");
        }
        try {
            Mac mac = Mac.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256);
            mac.init(new SecretKeySpec(key, KeyProperties.KEY_ALGORITHM_HMAC_SHA256));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
