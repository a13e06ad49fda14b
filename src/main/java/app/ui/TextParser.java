/*
 * parse picks its mode by comparing devTitle with delimiter. In format mode, tokens are limited in
 * length, must have no inner commas or spaces, and are checked by InputValidator with devTitle as
 * the format. In numeric mode, tokens are cleaned or extracted with pattern, then checksum-tested.
 * Both modes use one seen set for duplicates and fill the result's patterns and labels lists in
 * input order.
 */
package app.ui;

import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits raw input text into accepted values and rejected entries, each
 * rejected entry paired with the reason it was rejected.
 */
public abstract class TextParser {

    /**
     * Compared with devTitle to select numeric mode.
     */
    public static final String delimiter = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
    /**
     * Group 1 of this pattern is the value taken from a token that fails UiHelper.isValid after
     * cleaning.
     */
    public static final Pattern pattern = Pattern.compile(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));

    /**
     * A null rawText gives an empty result. Blank tokens are dropped; every other token lands in
     * exactly one of out.patterns or out.labels.
     */
    public static PatternRecorder parse(String rawText, String devTitle, String selDevice) {
        PatternRecorder out = new PatternRecorder(1);
        if (rawText == null) return out;

        HashSet<String> seen = new HashSet<>();

        if (!delimiter.equals(devTitle)) {
            // A null devTitle is validated as an empty format.
            String fmt = devTitle != null ? devTitle : "";
            String[] parts = rawText.split(StringDecryptor.fog.decrypt(new byte[]{-95, 26}, new byte[]{}));
            for (String part : parts) {
                String t = trim(part);
                if (t.isEmpty()) continue;

                ResultItem flagged = null;
                // Checks run in order: more than 120 characters is TOO_LONG, then any inner comma
                // or space is INVALID, then InputValidator. Only a token that passes all of them
                // is tested for duplicates.
                if (t.length() > 120) {
                    flagged = new ResultItem(t, ErrorKind.TOO_LONG);
                } else {
                    for (int i = 0; i < t.length(); i++) {
                        char c = t.charAt(i);
                        if (c == ',' || Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                            flagged = new ResultItem(t, ErrorKind.INVALID);
                            break;
                        }
                    }
                    if (flagged == null) {
                        if (InputValidator.validate(fmt, t, selDevice) != ValidationResult.VALID) {
                            flagged = new ResultItem(t, ErrorKind.INVALID);
                        } else if (seen.add(t.toUpperCase(Locale.ROOT))) {
                            out.patterns.add(t);
                            continue;
                        } else {
                            flagged = new ResultItem(t, ErrorKind.DUPLICATE);
                        }
                    }
                }
                out.labels.add(flagged);
            }
            return out;
        }

        // Numeric mode: tokens are cleaned, then checked with the Luhn checksum.
        String[] parts = rawText.split(StringDecryptor.fog.decrypt(new byte[]{10, 82}, new byte[]{}));
        for (String tokenRaw : parts) {
            // String.trim strips only characters up to U+0020, unlike this class's trim.
            String token = tokenRaw.trim();
            if (token.isEmpty()) continue;

            // The cleaned token is tried first; the pattern is only a fallback.
            String cleaned = UiHelper.clean(token);
            String candidate;
            if (UiHelper.isValid(cleaned)) {
                candidate = cleaned;
            } else {
                // Only a single match in the token is accepted.
                Matcher matcher = pattern.matcher(token);
                candidate = null;
                if (matcher.find()) {
                    String match = matcher.group(1);
                    if (!matcher.find()) {
                        candidate = match;
                    }
                }
            }
            if (candidate == null || !UiHelper.isValid(candidate)) {
                // The rejected text is the cleaned token, not the candidate.
                out.labels.add(new ResultItem(cleaned, ErrorKind.UNRECOGNIZED));
                continue;
            }
            if (UiHelper.isAlphabetic(candidate)) {
                out.labels.add(new ResultItem(candidate, ErrorKind.ALPHABETIC));
                continue;
            }
            // Digits are walked from the right, and every second one is doubled, with 9 subtracted
            // when the result exceeds 9. For example, 79927398713 sums to 70, which is 0 mod 10,
            // so it passes.
            int sum = 0;
            int imeiLen = candidate.length();
            for (int k = 0; k < imeiLen; k++) {
                int d = candidate.charAt(imeiLen - 1 - k) - '0';
                if (k % 2 == 1) {
                    d *= 2;
                    if (d > 9) d -= 9;
                }
                sum += d;
            }
            if (sum % 10 != 0) {
                out.labels.add(new ResultItem(candidate, ErrorKind.BAD_CHECKSUM));
            } else if (seen.add(candidate)) {
                out.patterns.add(candidate);
            } else {
                out.labels.add(new ResultItem(candidate, ErrorKind.DUPLICATE));
            }
        }
        return out;
    }



    /** Strip ASCII and non-ASCII whitespace from both ends. */
    public static String trim(String s) {
        // A null input gives an empty string, not an exception.
        if (s == null) return "";
        int len = s.length();
        int start = 0;
        // Each end stops at the first character that is neither isWhitespace nor isSpaceChar. So a
        // no-break space U+00A0, which only isSpaceChar matches, is stripped too.
        while (start < len) {
            char ch = s.charAt(start);
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) break;
            start++;
        }
        int end = len;
        // Stopping at start keeps an all-space string from crossing over, so it gives an empty
        // result.
        while (end > start) {
            char ch = s.charAt(end - 1);
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) break;
            end--;
        }
        return s.substring(start, end);
    }
}
