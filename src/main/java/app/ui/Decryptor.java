/*
 * Turns a key and ciphertext byte pair into a String through one shared StringFogImpl instance.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

/**
 * StringFog 解密入口。
 */
public abstract class Decryptor {

    public static final StringFogImpl fogger = new StringFogImpl();

    public static String decrypt(byte[] key, byte[] cipher) {
        return fogger.decrypt(key, cipher);
    }
}
