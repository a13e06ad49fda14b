package com.alnoren.checker.core.auth;

import app.ui.Api;
import app.ui.StringDecryptor;

public final class n {
    public static native String g(String arg, String context);
    public static native String a(String first, String second, String salt);
    public static native String b(int i);
    public static native String c();

    static {
        com.github.megatronking.stringfog.xor.StringFogImpl fog = StringDecryptor.fog;
        byte[] data = new byte[]{};
        byte[] key = new byte[]{};
        String libName = fog.decrypt(data, key);
        System.loadLibrary(Api.resolveLibraryName(libName));
    }
}
