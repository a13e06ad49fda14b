package app.ui;

/** Outcome of InputValidator.validate; FormBuilder.messageFor maps each one to its message. */
public enum ValidationResult {
    VALID,
    MISSING_VALUE,
    MISSING_FORMAT,
    INVALID_FORMAT,
    WRONG_LENGTH,
    INVALID_PATTERN,
    INVALID_CHARACTERS,
    LENGTH_OUT_OF_RANGE,
    EMPTY_EMAIL,
    INVALID_EMAIL,
    BLANK_CODE,
    NOT_UPPERCASE,
    PATTERN_MISMATCH
}
