/*
 * Value key combining two IntPair values and a Counter, with equals and hashCode consistent for
 * use in hash-based collections.
 */
package app.ui;

import java.util.Objects;

public final class RowKey {
    public final Counter counter;
    public final IntPair first;
    public final IntPair second;

    public RowKey(IntPair first, IntPair second, Counter counter) {
        this.first = first;
        this.second = second;
        this.counter = counter;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof RowKey)) return false;
        RowKey rowKey = (RowKey) o;
        return Objects.equals(this.first, rowKey.first) &&
                Objects.equals(this.second, rowKey.second) &&
                Objects.equals(this.counter, rowKey.counter);
    }

    @Override
    public final int hashCode() {
        // XOR of the three hashes, with null fields contributing 0; swapping first and second
        // gives the same hash, but equals still tells them apart.
        return Objects.hashCode(this.first) ^ Objects.hashCode(this.second) ^ Objects.hashCode(this.counter);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append(this.first);
        sb.append(" , ");
        sb.append(this.second);
        sb.append(" : ");
        // Prints counter.value rather than the Counter itself, giving output such as "[ a , b : 3
        // ]".
        sb.append(this.counter == null ? "null" : this.counter.value);
        sb.append(" ]");
        return sb.toString();
    }
}
