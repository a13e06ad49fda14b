/*
 * Value holder of two DataCharacter objects and a SegmentKey, with null-tolerant equality over all
 * three fields and a hash that XORs their hashes.
 */
package app.ui;

import java.util.Objects;

public final class Triplet {
    public final DataCharacter first;
    public final DataCharacter second;
    public final SegmentKey third;

    public Triplet(DataCharacter first, DataCharacter second, SegmentKey third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Triplet)) return false;
        Triplet pair = (Triplet) o;
        return Objects.equals(first, pair.first)
                && Objects.equals(second, pair.second)
                && Objects.equals(third, pair.third);
    }

    @Override
    public final int hashCode() {
        // XOR ignores order, so swapping first and second keeps the same hash, and equal objects
        // still get equal hashes.
        return Objects.hashCode(first) ^ Objects.hashCode(second) ^ Objects.hashCode(third);
    }

    @Override
    public final String toString() {
        // Only third's id is printed, with "null" when third is missing.
        return "[ " + first + " , " + second + " : " + (third == null ? "null" : third.id) + " ]";
    }
}
