package app.ui;

/**
 * Finds the corners of the region of black modules by growing a white rectangle from the centre;
 * run by the ZXing core this engine was built from.
 */
public final class RectangleDetector {
    public final com.google.zxing.common.detector.WhiteRectangleDetector engine;

    public RectangleDetector(BitMatrix image) throws NotFoundException {
        try {
            this.engine = new com.google.zxing.common.detector.WhiteRectangleDetector(image.toEngine());
        } catch (com.google.zxing.NotFoundException e) {
            throw NotFoundException.getInstance();
        }
    }

    public FloatPoint[] detect() throws NotFoundException {
        try {
            return Code128Reader.toPoints(engine.detect());
        } catch (com.google.zxing.NotFoundException e) {
            throw NotFoundException.getInstance();
        }
    }
}
