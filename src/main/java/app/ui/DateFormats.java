package app.ui;

/** Date patterns of the cached order rows (OrderInfo.timestamp). */
public final class DateFormats {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String SHORT_PATTERN = "yyyy-MM-dd";
    /** SHORT_PATTERN as a String.format template (year, month, day). */
    public static final String dateFormat = "%04d-%02d-%02d";
}
