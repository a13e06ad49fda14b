/*
 * Checks a form value against rules chosen by its field type and returns the first failing
 * ValidationResult, or VALID. Each rule block runs only when fieldType equals a name returned by
 * Decryptor, and most patterns come from Decryptor as well. The blocks are tried in order and the
 * first failure ends the call. A caller-supplied regular expression is checked last.
 */
package app.ui;

import android.util.Patterns;

import java.util.Locale;
import java.util.regex.PatternSyntaxException;

public abstract class InputValidator {
    /**
     * Loaded once when the class initialises and reused by the upper-case check below.
     */
    public static final String uppercasePattern = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});

    public static ValidationResult validate(String fieldType, String value, String customPattern) {
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(fieldType) && value.isEmpty()) {
            return ValidationResult.MISSING_VALUE;
        }
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(fieldType)) {
            if (value.isEmpty()) {
                return ValidationResult.MISSING_FORMAT;
            }
            if (!value.matches(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))) {
                return ValidationResult.INVALID_FORMAT;
            }
            // The length is checked only after the format matches, so a well-formed value that is
            // not exactly 15 characters long gets WRONG_LENGTH.
            if (value.length() != 15) {
                return ValidationResult.WRONG_LENGTH;
            }
        }
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(fieldType) && !value.matches(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))) {
            return ValidationResult.INVALID_PATTERN;
        }
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(fieldType)) {
            if (!value.matches(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))) {
                return ValidationResult.INVALID_CHARACTERS;
            }
            // Lengths 7 to 15 are accepted inclusive; a 6-character value fails here even when
            // every character is allowed.
            if (value.length() < 7 || value.length() > 15) {
                return ValidationResult.LENGTH_OUT_OF_RANGE;
            }
        }
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(fieldType)) {
            if (value.isEmpty()) {
                return ValidationResult.EMPTY_EMAIL;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                return ValidationResult.INVALID_EMAIL;
            }
        }
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(fieldType)) {
            // Surrounding spaces are dropped, and Locale.ROOT keeps the upper-casing independent
            // of the device language, so " ab1 " is tested as "AB1".
            String upperCase = value.trim().toUpperCase(Locale.ROOT);
            if (upperCase.isEmpty()) {
                return ValidationResult.BLANK_CODE;
            }
            if (!upperCase.matches(uppercasePattern)) {
                return ValidationResult.NOT_UPPERCASE;
            }
        }
        // A custom pattern is only enforced when it is short and non-empty; a malformed one is ignored.
        if (customPattern != null && !customPattern.isEmpty() && value != null && !value.isEmpty() && customPattern.length() <= 500) {
            try {
                if (!value.matches(customPattern)) {
                    return ValidationResult.PATTERN_MISMATCH;
                }
            } catch (PatternSyntaxException e) {
                return ValidationResult.VALID;
            }
        }
        return ValidationResult.VALID;
    }
}
