package app.ui;

// Line rules of the server's result texts: banner lines ("== Title ==") and separator lines.
public final class ReceiptTextParser {

    // A line framed by "==" on both sides with text between.
    public static boolean isDoubleEqualsBanner(String line) {
        if (line == null) return false;
        String t = line.trim();
        return t.length() > 4 && t.startsWith("==") && t.endsWith("==") && !t.substring(2, t.length() - 2).trim().isEmpty();
    }

    // The line that starts at start (or the whole rest when ignoreNewlines) is made only of the separator.
    public static boolean isStandaloneSeparator(CharSequence text, int start, boolean ignoreNewlines, String separator) {
        if (text == null || separator == null || separator.isEmpty() || start < 0 || start >= text.length()) return false;
        int end = text.length();
        if (!ignoreNewlines) {
            for (int i = start; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    end = i;
                    break;
                }
            }
        }
        String line = text.subSequence(start, end).toString().trim();
        return !line.isEmpty() && line.replace(separator, "").trim().isEmpty();
    }
}
