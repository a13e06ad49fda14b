package app.ui;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SharedStatus {

    public static volatile MillisClock clock = new MillisClock();

    public static final CopyOnWriteArrayList<HostHolder> listeners = new CopyOnWriteArrayList<>();

    public static volatile String currentValue = "";
    public static boolean active;
    public static long activatedAt;

    public static void setValue(String rawValue, boolean success, boolean open) {
        String normalized = rawValue == null || rawValue.trim().isEmpty() ? "" : rawValue;
        boolean changed;
        synchronized (SharedStatus.class) {

            if (open && !active) return;
            String old = currentValue;
            currentValue = normalized;
            active = success && !normalized.isEmpty();
            if (active) activatedAt = clock.getAsLong();
            changed = !old.equals(normalized);
        }

        // Notify listeners outside the lock when the value changed.
        if (changed) {
            for (HostHolder ref : listeners) {
                ref.host.mainHandler.post(new CostUpdateTask(ref.host, 3));
            }
        }
    }
}
