/*
 * Turns pasted text into a list of accepted IMEI-style entries and a list of per-line rejections.
 * parse splits the input and normalize cleans each piece. check then applies the length,
 * character, pattern, 15-digit, repeated-digit and Luhn rules, and parse adds duplicate detection
 * on top. luhnValid is the checksum step that check calls last.
 */
package app.ui;

import java.util.HashSet;
import java.util.regex.PatternSyntaxException;

/** Reads the IMEI / number lines of an input box and checks each one. */
public abstract class DigitScanner {

    /** Drops spaces, dashes and invisible marks and turns Arabic-Indic digits into ASCII digits. */
    public static String normalize(String line) {
        if (line == null) return "";
        StringBuilder out = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Both Arabic-Indic digit ranges map by offset, so U+0663 becomes '3' and the digit
            // tests later see only ASCII digits.
            if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            else if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
            if (Character.isWhitespace(c) || Character.isSpaceChar(c) || c == '-'
                    || Character.getType(c) == Character.FORMAT) continue;
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Counts from the rightmost digit, doubling every second one and subtracting 9 when the double
     * exceeds 9. For 79927398713 the sum is 70, so it passes. Expects ASCII digits only.
     */
    public static boolean luhnValid(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Null when the entry is acceptable, else the reason it is not (duplicates are checked by parse). */
    public static ImeiError check(String entry, String format, String pattern) {
        if (entry.length() > 120) return ImeiError.VALUE_TOO_LONG;
        boolean digits = true, alnum = true;
        for (int i = 0; i < entry.length(); i++) {
            char c = entry.charAt(i);
            if (c < '0' || c > '9') digits = false;
            if (!(c >= '0' && c <= '9') && !(c >= 'A' && c <= 'Z') && !(c >= 'a' && c <= 'z')) alnum = false;
        }
        if (!alnum) return ImeiError.INVALID_FORMAT;
        // A pattern longer than 500 characters is not applied, and a pattern that fails to compile
        // is skipped without rejecting the entry.
        if (pattern != null && !pattern.isEmpty() && pattern.length() <= 500) {
            try {
                if (!entry.matches(pattern)) return ImeiError.INVALID_FORMAT;
            } catch (PatternSyntaxException ignored) {
            }
        }
        // An entry with letters passes outright when a pattern was given, since it already matched
        // above. Without a pattern, the service format decides.
        if (!digits) {
            if (pattern != null && !pattern.isEmpty()) return null;
            return InputValidator.validate(format == null ? "" : format, entry, pattern) == ValidationResult.VALID
                    ? null : ImeiError.INVALID_FORMAT;
        }
        if (entry.length() != 15) return ImeiError.INVALID_LENGTH;
        boolean repeated = true;
        for (int i = 1; i < entry.length(); i++) {
            if (entry.charAt(i) != entry.charAt(0)) {
                repeated = false;
                break;
            }
        }
        // This test is needed because an all-equal run such as fifteen zeros sums to 0 and would
        // pass the Luhn test.
        if (repeated) return ImeiError.REPEATED_DIGITS;
        return luhnValid(entry) ? null : ImeiError.INVALID_LUHN;
    }

    /** Splits the input into lines: valid holds the accepted entries, errors a ValidationIssue per rejected one. */
    public static ParseResult parse(String input, String format, String pattern) {
        ParseResult result = new ParseResult();
        if (input == null) return result;
        HashSet<String> seen = new HashSet<>();
        // Runs of newlines, carriage returns, commas or semicolons separate entries. Pieces that
        // are empty after normalizing are skipped.
        for (String line : input.split("[\\n\\r,;]+")) {
            String entry = normalize(line);
            if (entry.isEmpty()) continue;
            ImeiError reason = check(entry, format, pattern);
            // Only entries that passed check are recorded, compared in upper case. The first copy
            // stays valid and later copies become DUPLICATE_IMEI, while a repeated bad line is
            // reported with its own reason each time.
            if (reason == null && !seen.add(entry.toUpperCase(java.util.Locale.ROOT))) reason = ImeiError.DUPLICATE_IMEI;
            if (reason == null) result.valid.add(entry);
            else result.errors.add(new ValidationIssue(entry, reason));
        }
        return result;
    }
}
