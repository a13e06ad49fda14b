package app.ui;

/**
 * The licence status ExpiryUtils.statusFor gives (AccountFragment shows it by ordinal): LOCKED expired,
 * PERMANENT the grace days, EXPIRED the last day, EXPIRING_SOON a week or less left, ACTIVE more.
 */
public enum Status {
    LOCKED,
    PERMANENT,
    EXPIRED,
    EXPIRING_SOON,
    ACTIVE
}
