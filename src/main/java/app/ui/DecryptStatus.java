package app.ui;

// Outcome of reading the saved password.
public enum DecryptStatus {
    SUCCESS,
    EMPTY,
    INVALID_KEY,
    FAILED
}
