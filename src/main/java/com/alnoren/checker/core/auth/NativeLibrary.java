package com.alnoren.checker.core.auth;

/**
 * The server addresses held by the native library (n): the base URL and the endpoint of each numbered request.
 * Where the library cannot be loaded (a host without it), every lookup gives "", so no request has an address
 * and each one fails in its caller's error path instead of with an Error.
 */
public final class NativeLibrary {

    private NativeLibrary() {
    }

    public static String c() {
        try {
            return n.c();
        } catch (LinkageError e) {
            return "";
        }
    }

    public static String b(int id) {
        try {
            return n.b(id);
        } catch (LinkageError e) {
            return "";
        }
    }
}
