/*
 * Process-wide caches kept in concurrent maps so the config-loading thread and UI readers can
 * share them. Explanations are stored under a bare category or under "language:category". lookup
 * prefers the language form, and splitPair breaks a device line into name and model.
 */
package app.ui;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

// The remote-config cache of result explanations and the device-name patterns.
public final class ResultExplanations {
    public static volatile boolean configLoaded;
    public static final ConcurrentHashMap<String, String> explanations = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Boolean> knownCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String[]> splitCache = new ConcurrentHashMap<>();
    public static final Pattern suffixPattern = Pattern.compile("\\(([^()]+)\\)");
    public static final Pattern keyPattern = Pattern.compile("[A-Za-z0-9_-]+");
    public static final Pattern validPattern = Pattern.compile("\\(([^()]+)\\)\\s*$");
    public static final Pattern prefixPattern = Pattern.compile("^\\s*([^()]+?)\\s*\\(");

    /**
     * The null check matters because ConcurrentHashMap throws on a null key in containsKey.
     */
    public static boolean isCachedKey(String key) {
        return key != null && knownCache.containsKey(key);
    }

    /**
     * Tries the language-specific entry first. For example, lookup("blacklisted", "en") reads
     * "en:blacklisted", then falls back to "blacklisted", and returns null when neither exists.
     */
    public static String lookup(String category, String key) {
        String value = explanations.get(key + ":" + category);
        return value != null ? value : explanations.get(category);
    }

    // "Name (Model)" -> {name, model}; either may be null.
    public static String[] splitPair(String line) {
        // The name is the text before the first '(' with spaces trimmed. The model is only a
        // parenthesised group that ends the line. So "Phone X (A1) " gives {"Phone X", "A1"}, and
        // "Phone X" alone gives {null, null}.
        java.util.regex.Matcher name = prefixPattern.matcher(line);
        java.util.regex.Matcher model = validPattern.matcher(line);
        return new String[]{name.find() ? name.group(1) : null, model.find() ? model.group(1) : null};
    }
}
