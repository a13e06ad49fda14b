package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

/** Strings decrypted once when the class is loaded. */
public abstract class ConstantStrings {
    public static final String first;
    public static final String second;

    static {
        StringFogImpl fogger = Decryptor.fogger;
        first = fogger.decrypt(new byte[]{}, new byte[]{});
        second = fogger.decrypt(new byte[]{}, new byte[]{});
    }
}
