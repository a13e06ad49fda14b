package app.ui;

// A merged text and how many entries the merge added.
public final class CountedResult {
    public final Object value;
    public final int count;

    public CountedResult(Object value, int count) {
        this.value = value;
        this.count = count;
    }
}
