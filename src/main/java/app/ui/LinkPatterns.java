/*
 * Holds two regular expressions that are compiled once at class load from text returned by
 * StringDecryptor.fog, so callers can reuse them.
 */
package app.ui;

import java.util.regex.Pattern;

public abstract class LinkPatterns {
    public static final Pattern linkPattern;
    public static final Pattern titlePattern;

    static {
        titlePattern = Pattern.compile(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
        linkPattern = Pattern.compile(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
    }
}
