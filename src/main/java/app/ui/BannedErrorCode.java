package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

// The sign-in error code (ProfileData.breakLabel) that marks the device as banned (LoginResultTask).
public abstract class BannedErrorCode {

    public static final String value;

    static {
        byte[] key0 = new byte[]{};
        StringFogImpl fog0 = Decryptor.fogger;
        byte[] salt0 = new byte[]{};
        value = fog0.decrypt(key0, salt0);
    }
}
