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

    public static final String KEY_ALIAS         = Decryptor.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String KEYSTORE_TYPE     = Decryptor.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String KEY_SETTING       = Decryptor.IMPL.decrypt(new byte[]{}, new byte[]{});
    public static final String KEY_OPTION        = Decryptor.IMPL.decrypt(new byte[]{}, new byte[]{});

    public static SecretKey getOrCreateSecretKey(boolean createIfAbsent)
            throws IOException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            if (!createIfAbsent) return null;
            KeyGenerator keyGenerator = KeyGenerator.getInstance(Decryptor.IMPL.decrypt(new byte[]{}, new byte[]{}), KEYSTORE_TYPE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(Decryptor.IMPL.decrypt(new byte[]{}, new byte[]{}))
                    .setEncryptionPaddings(Decryptor.IMPL.decrypt(new byte[]{}, new byte[]{}))
                    .setKeySize(256).build());
            keyGenerator.generateKey();
        }
        return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }
}
