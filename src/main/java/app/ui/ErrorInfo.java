package app.ui;

/** Why an input line of a check was refused (IMEI rules, and the free-text field rules of InputParser). */
public enum ErrorInfo {
    INVALID_LUHN,
    REPEATED_DIGITS,
    DUPLICATE_IMEI,
    INVALID_FORMAT,
    VALUE_TOO_LONG,
    SPECIAL_FORMAT,
    UNSUPPORTED,
    DUPLICATE,
    TOO_LONG,
    INVALID_CHARS
}
