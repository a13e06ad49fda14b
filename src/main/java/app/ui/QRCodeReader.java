/*
 * Decodes QR codes by handing this app's black matrix directly to ZXing's QR Detector and Decoder.
 * The detector finds the code and samples its module grid, and the decoder turns that grid into
 * text and raw bytes. These become a DecodeResult with the detector's result points, plus the
 * error-correction level as metadata when it is known.
 */
package app.ui;

import java.util.Map;

/**
 * QR code reader: the black matrix is located and decoded by the ZXing core this engine was built from.
 */
public final class QRCodeReader implements Validator {

    @Override
    public DecodeResult decode(BinaryBitmap image, Map hints)
            throws NotFoundException, PreallocatedException, CachedException {
        BitMatrix matrix = image.getBlackMatrix();
        // Converted to ZXing's own BitMatrix type so that both engine parts can read it.
        com.google.zxing.common.BitMatrix bits = matrix.toEngine();
        Map<com.google.zxing.DecodeHintType, Object> engineHints = Code128Reader.toEngineHints(hints);
        try {
            com.google.zxing.common.DetectorResult detected = new com.google.zxing.qrcode.detector.Detector(bits).detect(engineHints);
            com.google.zxing.common.DecoderResult decoded = new com.google.zxing.qrcode.decoder.Decoder().decode(detected.getBits(), engineHints);
            DecodeResult result = new DecodeResult(decoded.getText(), decoded.getRawBytes(),
                    Code128Reader.toPoints(detected.getPoints()), BarcodeFormat.QR_CODE);
            if (decoded.getECLevel() != null) {
                result.putResultMetadata(ResultMetadataKey.ERROR_CORRECTION_LEVEL, decoded.getECLevel());
            }
            return result;
        } catch (com.google.zxing.ReaderException e) {
            return Code128Reader.rethrow(e);
        }
    }

    /**
     * Each decode creates its own Detector and Decoder, so there is nothing to reset.
     */
    @Override
    public void reset() {
        // nothing is kept between images
    }
}
