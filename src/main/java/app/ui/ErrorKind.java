package app.ui;

/**
 * Outcome kind of a check request (NONE = fine, NO_BATCH_ID, RATE_LIMITED, BATCH_NOT_FOUND, NOT_FOUND) and
 * why an input line was refused (TOO_LONG, INVALID, DUPLICATE, UNRECOGNIZED, ALPHABETIC, BAD_CHECKSUM).
 */
public enum ErrorKind {
    NONE,
    NO_BATCH_ID,
    RATE_LIMITED,
    BATCH_NOT_FOUND,
    NOT_FOUND,
    TOO_LONG,
    INVALID,
    DUPLICATE,
    UNRECOGNIZED,
    ALPHABETIC,
    BAD_CHECKSUM
}
