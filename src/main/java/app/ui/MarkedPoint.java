/*
 * Pairs a data character's value and checksum portion with a segment key; index is not set by the
 * constructor and starts at 0.
 */
package app.ui;

public final class MarkedPoint extends DataCharacter {

    public int index;
    public final SegmentKey marker;

    public MarkedPoint(int value, int checksumPortion, SegmentKey marker) {
        super(value, checksumPortion);
        this.marker = marker;
    }
}
