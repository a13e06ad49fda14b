/*
 * Holds what detection found: the bit matrix and corner points passed to BinaryBitmap, plus the
 * rotation flag, rotation count, row count and lineIndex. BarcodeReaderAdapter adds the lineIndex
 * to the decoder's corrected-error count.
 */
package app.ui;

/**
 * Encapsulates the result of detecting a Aztec code in an image.
 */
public final class DetectionResult extends BinaryBitmap {

    public final boolean rotated;
    public final int rotationCount;
    public final int rowCount;
    public final int lineIndex;

    public DetectionResult(BitMatrix image, FloatPoint[] points,
                           boolean rotated, int rotationCount, int rowCount, int lineIndex) {
        super(image, points);
        this.rotated = rotated;
        this.rotationCount = rotationCount;
        this.rowCount = rowCount;
        this.lineIndex = lineIndex;
    }
}
