/*
 * Turns raw multi-entry text into a ParseResult of accepted entries and of rejected entries tagged
 * with an ErrorInfo reason. Input is first normalized by ApiClient, then split in one of two ways
 * chosen by comparing mode with extractMode. In extraction mode a formatted code is taken from
 * each segment, either directly or through linePattern, and checked by ApiClient. Any other mode
 * treats each trimmed token as a free entry validated by InputValidator. Duplicates are tracked
 * per call in a HashSet.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input parsing helpers.
 */
public abstract class InputParser {

    public static final String extractMode = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
    /**
     * Compiled once at class load; group 1 is the candidate code taken from a segment.
     */
    public static final Pattern linePattern;

    static {
        byte[] key = new byte[]{};
        byte[] salt = new byte[]{};
        StringFogImpl fog = Decryptor.fogger;
        linePattern = Pattern.compile(fog.decrypt(key, salt));
    }

    /**
     * Splits the normalized input into valid entries and rejected entries with a reason.
     */
    public static ParseResult parseEntries(String raw, String mode, String labelProxy) {
        ParseResult result = new ParseResult(1);
        if (raw == null) {
            return result;
        }
        String normalized = ApiClient.normalizeInput(raw);
        HashSet seen = new HashSet();
        ArrayList valid = result.valid;
        ArrayList invalid = result.invalid;
        // The call is made on the constant, so a null mode falls to the else branch and becomes ""
        // there.
        if (InputParser.extractMode.equals(mode)) {
            byte[] key2 = new byte[]{60, 121};
            byte[] salt2 = new byte[]{};
            StringFogImpl fog2 = Decryptor.fogger;
            String[] segments = normalized.split(fog2.decrypt(key2, salt2));
            for (String segment : segments) {
                String candidate = segment.trim();
                if (candidate.isEmpty()) {
                    continue;
                }
                // If no usable code is found, this label-stripped text is what gets reported as
                // INVALID_FORMAT, not the raw segment.
                String target = ApiClient.stripLabel(candidate);
                String target2;
                if (ApiClient.isValidFormat(target)) {
                    target2 = target;
                } else {
                    // Fall back to the pattern, accepted only when it matches exactly once.
                    Matcher peeked = linePattern.matcher(candidate);
                    boolean foundFirst = peeked.find();
                    target2 = null;
                    if (foundFirst) {
                        String group1 = peeked.group(1);
                        boolean foundSecond = peeked.find();
                        // A second match makes the segment ambiguous, so target2 stays null and
                        // the segment is rejected.
                        if (!foundSecond) {
                            target2 = group1;
                        }
                    }
                }
                if (target2 == null || !ApiClient.isValidFormat(target2)) {
                    invalid.add(new TaggedValue(target, ErrorInfo.INVALID_FORMAT));
                    continue;
                }
                // Checks run in a fixed order, so a code that is both special and repeated is
                // reported as SPECIAL_FORMAT. Only codes that pass every check enter seen, so a
                // rejected code does not block a later copy of it.
                if (ApiClient.isSpecialCode(target2)) {
                    invalid.add(new TaggedValue(target2, ErrorInfo.SPECIAL_FORMAT));
                } else if (!ApiClient.passesCheck(target2)) {
                    invalid.add(new TaggedValue(target2, ErrorInfo.UNSUPPORTED));
                } else if (!seen.add(target2)) {
                    invalid.add(new TaggedValue(target2, ErrorInfo.DUPLICATE));
                } else {
                    valid.add(target2);
                }
            }
        } else {
            if (mode == null) {
                mode = "";
            }
            byte[] key3 = new byte[]{-125, 73};
            byte[] salt3 = new byte[]{};
            StringFogImpl fog3 = Decryptor.fogger;
            String[] parts = normalized.split(fog3.decrypt(key3, salt3));
            for (String part : parts) {
                String entry = trimText(part);
                if (entry.isEmpty()) {
                    continue;
                }
                // Length is checked before characters, so a 121-character entry is TOO_LONG even
                // if it contains commas.
                if (entry.length() > 120) {
                    invalid.add(new TaggedValue(entry, ErrorInfo.TOO_LONG));
                    continue;
                }
                boolean blocked = false;
                for (int c = 0; c < entry.length(); c++) {
                    char ch = entry.charAt(c);
                    // A comma or inner whitespace left after trimming rejects the whole entry; for
                    // example "AB CD" is one INVALID_CHARS entry, not two entries.
                    if (ch == ',' || Character.isWhitespace(ch) || Character.isSpaceChar(ch)) {
                        invalid.add(new TaggedValue(entry, ErrorInfo.INVALID_CHARS));
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    continue;
                }
                if (InputValidator.validate(mode, entry, labelProxy) != ValidationResult.VALID) {
                    invalid.add(new TaggedValue(entry, ErrorInfo.INVALID_CHARS));
                } else if (!seen.add(entry.toUpperCase(Locale.ROOT))) {
                    invalid.add(new TaggedValue(entry, ErrorInfo.DUPLICATE));
                } else {
                    valid.add(entry);
                }
            }
        }
        return result;
    }

    /** Trims leading and trailing whitespace and space characters; returns "" for null. */
    public static String trimText(String value) {
        if (value == null) {
            return "";
        }
        int start = 0;
        int end = value.length();
        while (start < end) {
            char ch = value.charAt(start);
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                break;
            }
            start++;
        }
        // The end > start bound stops this scan from crossing the first one, so an all-space
        // string returns "".
        while (end > start) {
            char ch = value.charAt(end - 1);
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                break;
            }
            end--;
        }
        return value.substring(start, end);
    }
}
