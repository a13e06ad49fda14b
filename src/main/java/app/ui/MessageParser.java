package app.ui;

import java.util.regex.Matcher;

/** Reads the "key: value" lines of a check result for the workbook summary. */
public abstract class MessageParser {

    /** Blank values, or values without a letter or digit ("-", "?"), carry no information. */
    public static boolean isPlaceholder(String value) {
        if (value == null || value.trim().isEmpty()) return true;
        return value.codePoints().noneMatch(Character::isLetterOrDigit);
    }

    public static String defaultName() {
        return "-";
    }

    /** True when the message holds no readable result (so it stays out of the summary). */
    public static boolean matchesVersion(String message) {
        return isPlaceholder(message) || parseEntry(message) == null;
    }

    /** The first non-empty value of the message's "key: value" lines, or null. */
    public static ParsedEntry parseEntry(String message) {
        if (message == null) return null;
        for (String raw : ResultFormatter.formatEntry("", message).split("\n")) {
            Matcher pair = XlsxExporter.digitPattern.matcher(raw.trim());
            if (pair.matches() && !isPlaceholder(pair.group(2))) return new ParsedEntry(pair.group(2).trim());
        }
        return null;
    }

    public static String pickName(String first, String second) {
        if (!isPlaceholder(first)) return first.trim();
        if (!isPlaceholder(second)) return second.trim();
        return defaultName();
    }

    public static String extractFirstWord(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        int space = trimmed.indexOf(' ');
        return space > 0 ? trimmed.substring(0, space) : trimmed;
    }
}
