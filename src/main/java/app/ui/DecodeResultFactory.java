package app.ui;

/**
 * Reads the data of a located Aztec symbol with the ZXing core this engine was built from.
 */
public final class DecodeResultFactory {

    public DecoderResult decode(DetectionResult detected) throws CachedException {
        com.google.zxing.ResultPoint[] points = new com.google.zxing.ResultPoint[detected.points.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new com.google.zxing.ResultPoint(detected.points[i].posX, detected.points[i].posY);
        }
        try {
            return new DecoderResult(new com.google.zxing.aztec.decoder.Decoder().decode(new com.google.zxing.aztec.AztecDetectorResult(
                    detected.matrix.toEngine(), points, detected.rotated, detected.rotationCount, detected.rowCount, detected.lineIndex)));
        } catch (com.google.zxing.FormatException e) {
            throw CachedException.getInstance();
        }
    }
}
