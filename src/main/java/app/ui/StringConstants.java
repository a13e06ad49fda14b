/*
 * Holds two strings produced once, in declaration order, when the class is first initialized, each
 * by a call to StringDecryptor.fog.decrypt.
 */
package app.ui;

abstract public class StringConstants {
    public static final String firstValue = getStringFirst();
    public static final String secondValue = getStringSecond();
    private static String getStringFirst() {
        byte[] bytes = {};
        byte[] key = {};
        return StringDecryptor.fog.decrypt(bytes, key);
    }
    private static String getStringSecond() {
        byte[] bytes = {};
        byte[] key = {};
        return StringDecryptor.fog.decrypt(bytes, key);
    }
}
