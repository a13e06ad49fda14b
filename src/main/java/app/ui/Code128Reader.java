/*
 * Reads one barcode row by handing it to a ZXing engine and translating everything that crosses
 * the boundary. A row, its hints and the engine's result or failure each have a converter here:
 * toEngineRow copies the row bits, toEngineHints maps hints by enum name, and toResult and
 * toPoints carry the answer back. The static decodeRow drives that path for any ZXing
 * one-dimensional engine, and rethrow turns an engine failure into this package's exceptions.
 * Decoder and Detector call the hint and point converters.
 */
package app.ui;

import java.util.EnumMap;
import java.util.Map;

/**
 * Code 128 row reader. The symbology is read by the ZXing core this engine was built from; the
 * static helpers carry rows, hints and results between the two (ITFReader and QRCodeReader use them too).
 */
public final class Code128Reader extends OneDReader {

    /**
     * One ZXing reader per instance; every decodeRow call on this instance goes to it.
     */
    public final com.google.zxing.oned.Code128Reader engine = new com.google.zxing.oned.Code128Reader();

    @Override
    public DecodeResult decodeRow(int rowNumber, BitArray row, Map hints)
            throws NotFoundException, PreallocatedException, CachedException {
        return decodeRow(engine, rowNumber, row, hints);
    }

    /**
     * Converts the row and hints, decodes with the given engine and converts the result; any
     * ReaderException goes to rethrow.
     */
    public static DecodeResult decodeRow(com.google.zxing.oned.OneDReader engine, int rowNumber, BitArray row, Map hints)
            throws NotFoundException, PreallocatedException, CachedException {
        try {
            return toResult(engine.decodeRow(rowNumber, toEngineRow(row), toEngineHints(hints)));
        } catch (com.google.zxing.ReaderException e) {
            return rethrow(e);
        }
    }

    /** Throws the engine's failure as this engine's own: a bad checksum, a bad format, or nothing found. */
    public static DecodeResult rethrow(com.google.zxing.ReaderException e)
            throws NotFoundException, PreallocatedException, CachedException {
        // ChecksumException and FormatException are separate ZXing types, so the order of these
        // two checks does not change the outcome. Any other ReaderException ends as
        // NotFoundException, so this method never returns normally; its return type only lets
        // callers write return rethrow(e).
        if (e instanceof com.google.zxing.ChecksumException) throw PreallocatedException.obtain();
        if (e instanceof com.google.zxing.FormatException) throw CachedException.getInstance();
        throw NotFoundException.getInstance();
    }

    public static com.google.zxing.common.BitArray toEngineRow(BitArray row) {
        // The engine array has (size + 31) / 32 words, for example 4 for a 100-bit row, and all of
        // them are copied. row.bits must therefore hold at least that many words.
        com.google.zxing.common.BitArray engineRow = new com.google.zxing.common.BitArray(row.size);
        int words = engineRow.getBitArray().length;
        for (int i = 0; i < words; i++) {
            engineRow.setBulk(i * 32, row.bits[i]);
        }
        return engineRow;
    }

    // Same hint names; hints whose values are this engine's own types are left out
    public static Map<com.google.zxing.DecodeHintType, Object> toEngineHints(Map hints) {
        // A null hint map stays null rather than becoming an empty map.
        if (hints == null) {
            return null;
        }
        Map<com.google.zxing.DecodeHintType, Object> engineHints = new EnumMap<>(com.google.zxing.DecodeHintType.class);
        for (Object key : hints.keySet()) {
            // Every other key must be a DecodeHint whose name also exists in DecodeHintType;
            // otherwise the cast or Enum.valueOf throws.
            if (key != DecodeHint.POSSIBLE_FORMATS && key != DecodeHint.NEED_RESULT_POINT_CALLBACK) {
                engineHints.put(com.google.zxing.DecodeHintType.valueOf(((DecodeHint) key).name()), hints.get(key));
            }
        }
        return engineHints;
    }

    public static FloatPoint[] toPoints(com.google.zxing.ResultPoint[] points) {
        if (points == null) {
            return null;
        }
        FloatPoint[] converted = new FloatPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            // Null entries stay null at the same index, so point positions are kept.
            converted[i] = points[i] == null ? null : new FloatPoint(points[i].getX(), points[i].getY());
        }
        return converted;
    }

    public static DecodeResult toResult(com.google.zxing.Result result) {
        DecodeResult decoded = new DecodeResult(result.getText(), result.getRawBytes(),
                toPoints(result.getResultPoints()), BarcodeFormat.valueOf(result.getBarcodeFormat().name()));
        // Metadata keys are matched by enum name, so each ResultMetadataType that appears needs a
        // ResultMetadataKey of the same name.
        Map<com.google.zxing.ResultMetadataType, Object> metadata = result.getResultMetadata();
        if (metadata != null) {
            for (Map.Entry<com.google.zxing.ResultMetadataType, Object> entry : metadata.entrySet()) {
                decoded.putResultMetadata(ResultMetadataKey.valueOf(entry.getKey().name()), entry.getValue());
            }
        }
        return decoded;
    }
}
