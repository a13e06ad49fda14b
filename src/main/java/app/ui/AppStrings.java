/*
 * Holds two string constants that the static block fills once, at class load, through the shared
 * Decryptor instance.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

public abstract class AppStrings {

    public static final String firstConstant;

    public static final String secondConstant;

    static {
        StringFogImpl impl = Decryptor.fogger;
        firstConstant = impl.decrypt(new byte[]{}, new byte[]{});
        secondConstant = impl.decrypt(new byte[]{},
                new byte[]{});
    }
}
