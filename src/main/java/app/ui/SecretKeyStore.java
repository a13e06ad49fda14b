/*
 * Looks up a symmetric key under a fixed alias in a key store and, if asked to, generates it there
 * first. Passing createIfAbsent false checks for the key without creating anything and returns
 * null when none exists yet.
 */
package app.ui;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public abstract class SecretKeyStore {

    public static final String KEY_ALIAS         = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    public static final String KEYSTORE_TYPE     = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    public static final String KEY_SETTING       = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    public static final String KEY_OPTION        = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});

    public static SecretKey getOrCreateSecretKey(boolean createIfAbsent)
            throws IOException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        // A KeyStore must be loaded before containsAlias or getKey can be used; null supplies no
        // stream and no password.
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            if (!createIfAbsent) return null;
            KeyGenerator keyGenerator = KeyGenerator.getInstance(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), KEYSTORE_TYPE);
            // The key is fixed at 256 bits and limited to encrypting and decrypting, with one
            // block mode and one padding set.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))
                    .setEncryptionPaddings(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))
                    .setKeySize(256).build());
            // The generated key is not used directly. It is read back by alias below, so new and
            // existing keys both leave through the same getKey call with a null password.
            keyGenerator.generateKey();
        }
        return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }
}
