package app.ui;

// Status of a server answer: 0 = ok, 2/3 = sign-in needed, 4 = no connection, 5 = bad answer, 6 = app too old.
public enum ErrorCode {
    NONE,
    UNKNOWN,
    LOGIN_REQUIRED,
    SESSION_EXPIRED,
    OFFLINE,
    PARSE_ERROR,
    INCOMPATIBLE,
    MISSING_ORDER_ID
}
