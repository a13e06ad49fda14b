package app.ui;

public final class Api {
    /** The order-reminder receiver (set by AppInitializer): OrderSync arms its alarm, cancelReminders cancels it. */
    public static volatile Class<?> receiverClass;
}
