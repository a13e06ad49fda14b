/*
 * Builds a multi-format reader limited to five barcode formats, with the try-harder hint set, so
 * every decode through reader searches only those formats.
 */
package app.ui;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the supported barcode formats and a reader configured for them.
 */
public final class ScannerConfig {

    /**
     * Arrays.asList gives a fixed-size list, so formats cannot be added or removed at run time;
     * the same list is passed as the POSSIBLE_FORMATS hint.
     */
    public static final List<BarcodeFormat> supportedFormats = Arrays.asList(
        BarcodeFormat.CODE_128,
        BarcodeFormat.CODE_39,
        BarcodeFormat.ITF,
        BarcodeFormat.CODABAR,
        BarcodeFormat.QR_CODE);

    public final MultiFormatReader reader = new MultiFormatReader();

    public ScannerConfig() {
        Map<DecodeHint, Object> hintMap = new EnumMap<>(DecodeHint.class);
        hintMap.put(DecodeHint.TRY_HARDER, Boolean.TRUE);
        hintMap.put(DecodeHint.POSSIBLE_FORMATS, supportedFormats);
        reader.setHints(hintMap);
    }
}
