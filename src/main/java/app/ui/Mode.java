package app.ui;

/** Licence state of LicenseState: FIRST active, SECOND grace days, THIRD expired, FOURTH as stored by the server. */
public enum Mode {
    FIRST,
    SECOND,
    THIRD,
    FOURTH
}
