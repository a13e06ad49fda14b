package app.ui;

/** Prefs of the order reminders: the last status notified per order id (cleared by cancelReminders). */
public final class PrefsKeys {
    public static final String PREFS_NAME = "order_reminders";
}
