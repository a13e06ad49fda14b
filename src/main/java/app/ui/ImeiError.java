package app.ui;

/** Why an IMEI line was rejected (ordinal order is used for the line messages). */
public enum ImeiError {
    INVALID_LENGTH,
    INVALID_LUHN,
    REPEATED_DIGITS,
    DUPLICATE_IMEI,
    INVALID_FORMAT,
    VALUE_TOO_LONG,
    GENERIC
}
