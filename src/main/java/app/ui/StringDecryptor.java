/*
 * Turns a byte array and a key into a String by delegating to one StringFogImpl instance shared by
 * every call.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

public abstract class StringDecryptor {
    public static final StringFogImpl fog = new StringFogImpl();

    public static String decrypt(byte[] encryptedData, byte[] key) {
        return fog.decrypt(encryptedData, key);
    }
}
