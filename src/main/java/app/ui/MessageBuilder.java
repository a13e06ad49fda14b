package app.ui;

/** Bidi isolation for IMEIs and ids shown inside right-to-left text. */
public final class MessageBuilder {
    public static String wrapWithPrefixSuffix(String text) {
        return "\u2066" + (text == null ? "" : text) + "\u2069";
    }
}
