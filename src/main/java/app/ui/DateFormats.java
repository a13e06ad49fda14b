package app.ui;

/** Date patterns of the cached order rows (OrderInfo.timestamp). */
public final class DateFormats {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String SHORT_PATTERN = "yyyy-MM-dd";
}
