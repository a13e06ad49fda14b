/*
 * Holds charset constants computed once at class initialization: the platform default, a Shift_JIS
 * charset, a fallback looked up by get(), and a flag saying whether the default equals one of
 * them.
 */
package app.ui;

public abstract class  Charsets {

    public static final java.nio.charset.Charset defaultCharset = java.nio.charset.Charset.defaultCharset();

    public static final java.nio.charset.Charset sjisCharset = java.nio.charset.Charset.forName("SJIS");

    public static final java.nio.charset.Charset fallbackCharset = get();

    /**
     * Returns null instead of throwing when the charset is unsupported, so fallbackCharset may be
     * null.
     */
    private static java.nio.charset.Charset get() {
        java.nio.charset.Charset hmm = null;

        try {
            hmm = java.nio.charset.Charset.forName("");
        } catch (java.nio.charset.UnsupportedCharsetException e) {

        }
        return  hmm;
    }

    public static final boolean defaultIsAlias = sjisCharset.equals(defaultCharset) || java.nio.charset.Charset.forName("").equals(defaultCharset);

}
