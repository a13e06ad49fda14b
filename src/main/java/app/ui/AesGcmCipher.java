/*
 * Encrypts and decrypts byte arrays in GCM mode with a 128-bit tag: encrypt draws a random 12-byte
 * IV and prepends it to its output, and decrypt splits it off again, so each method reads only the
 * other's payload format.
 */
package app.ui;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Payload layout: 12-byte random IV followed by the GCM ciphertext and tag.
public abstract class AesGcmCipher {
    /**
     * Resolved once when the class loads and shared by both methods.
     */
    public static final String transformation = StringDecryptor.fog.decrypt(new byte[0], new byte[0]);

    public static byte[] decrypt(byte[] key, byte[] payload) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv = new byte[12];
        // A payload under 12 bytes makes this length negative and throws
        // NegativeArraySizeException.
        byte[] cipherText = new byte[(payload.length - 12)];
        System.arraycopy(payload, 0, iv, 0, 12);
        System.arraycopy(payload, 12, cipherText, 0, cipherText.length);
        Cipher instance = Cipher.getInstance(transformation);
        // Mode 2 is DECRYPT_MODE; a tag that fails to verify makes doFinal throw
        // AEADBadTagException, which is a BadPaddingException.
        instance.init(2, new SecretKeySpec(key, StringDecryptor.fog.decrypt(new byte[0], new byte[0])), new GCMParameterSpec(128, iv));
        return instance.doFinal(cipherText);
    }

    public static byte[] encrypt(byte[] key, byte[] plainText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher instance = Cipher.getInstance(transformation);
        // Mode 1 is ENCRYPT_MODE.
        instance.init(1, new SecretKeySpec(key, StringDecryptor.fog.decrypt(new byte[0], new byte[0])), new GCMParameterSpec(128, iv));
        byte[] cipherText = instance.doFinal(plainText);
        // cipherText carries a 16-byte tag, so a 5-byte plaintext gives a 21-byte cipherText and a
        // 33-byte payload.
        byte[] payload = new byte[(cipherText.length + 12)];
        System.arraycopy(iv, 0, payload, 0, 12);
        System.arraycopy(cipherText, 0, payload, 12, cipherText.length);
        return payload;
    }
}
