package app.ui;

/**
 * Shared string constants and a blank-text check.
 */
public abstract class Strings {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static final String HEADER = StringDecoder.fog.decrypt(new byte[]{}, new byte[]{});

    public static final String FOOTER = StringDecoder.fog.decrypt(new byte[]{}, new byte[]{});

    /** Preferences holding the result category of each (batch name, service) pair. */
    public static final String PREFS_NAME = "check_result_keys";

    public static final String KEY_SEPARATOR = "|";
}
