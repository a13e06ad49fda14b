/*
 * Holds two shared constant strings, built once at class load, and a reusable empty String array.
 */
package app.ui;

public abstract class StringPairs {
    public static final String[] pairNames = {
        StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}),
            StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{})
    };
    public static final String[] emptyArray = new String[0];
}
