/*
 * Finds an Aztec symbol in a bit matrix through ZXing and converts the found bits, corner points
 * and layer counts into a DetectionResult.
 */
package app.ui;

/**
 * Aztec symbol locator, run by the ZXing core this engine was built from.
 */
public final class Detector {
    public final BitMatrix image;

    public Detector(BitMatrix image) {
        this.image = image;
    }

    public DetectionResult detect(boolean isMirror) throws NotFoundException {
        try {
            // isMirror goes to ZXing unchanged.
            com.google.zxing.aztec.AztecDetectorResult found = new com.google.zxing.aztec.detector.Detector(image.toEngine()).detect(isMirror);
            return new DetectionResult(BitMatrix.fromEngine(found.getBits()), Code128Reader.toPoints(found.getPoints()),
                    found.isCompact(), found.getNbDatablocks(), found.getNbLayers(), found.getErrorsCorrected());
        } catch (com.google.zxing.NotFoundException e) {
            // A ZXing NotFoundException becomes this package's NotFoundException.
            throw NotFoundException.getInstance();
        }
    }
}
