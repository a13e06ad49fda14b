/*
 * Owns one MultiFormatReader that is configured once, in the constructor, to try harder and to
 * consider only the listed formats.
 */
package app.ui;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class ReaderConfig {

    /**
     * The POSSIBLE_FORMATS hint limits decoding to these five formats, so EAN and UPC codes are
     * not among them.
     */
    public static final List<BarcodeFormat> supportedFormats = Arrays.asList(
            BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39,
            BarcodeFormat.ITF,
            BarcodeFormat.CODABAR,
            BarcodeFormat.QR_CODE);

    public final MultiFormatReader reader = new MultiFormatReader();

    public ReaderConfig() {
        Map<DecodeHint, Object> hints = new EnumMap<>(DecodeHint.class);
        hints.put(DecodeHint.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHint.POSSIBLE_FORMATS, supportedFormats);
        reader.setHints(hints);
    }
}
