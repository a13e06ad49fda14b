/*
 * Adapts ZXing's PDF417 reader to this app's Validator interface. The frame's luminance plane is
 * wrapped in a PlanarYUVLuminanceSource, binarized with GlobalHistogramBinarizer and decoded.
 * Hints and results are converted with Code128Reader helpers, and ZXing ReaderExceptions are
 * mapped through Code128Reader.rethrow.
 */
package app.ui;

import java.util.Map;

/**
 * PDF417 reader: the frame's luminance is binarized, located and decoded by the ZXing core this engine was built from.
 */
public final class PDF417Reader implements Validator {
    public final com.google.zxing.pdf417.PDF417Reader engine = new com.google.zxing.pdf417.PDF417Reader();

    @Override
    public DecodeResult decode(BinaryBitmap image, Map hints)
            throws NotFoundException, PreallocatedException, CachedException {
        // The whole frame is used from (0,0) at its own width and height, without horizontal
        // mirroring (the final false).
        CroppedBitImage source = ((BaseController) image.session).presenter;
        com.google.zxing.LuminanceSource luminance = new com.google.zxing.PlanarYUVLuminanceSource(source.getMatrix(),
                source.width, source.height, 0, 0, source.width, source.height, false);
        try {
            return Code128Reader.toResult(engine.decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.GlobalHistogramBinarizer(luminance)), Code128Reader.toEngineHints(hints)));
        } catch (com.google.zxing.ReaderException e) {
            return Code128Reader.rethrow(e);
        }
    }

    @Override
    public void reset() {
        // Resetting is passed straight on to the ZXing engine.
        engine.reset();
    }
}
