package app.ui;

public final class Pair {
    public final boolean success;
    public final Object value;

    public Pair() {
        this(null, false);
    }

    public Pair(Object value, boolean success) {
        this.success = success;
        this.value = value;
    }
}
