package app.ui;

import java.util.Map;

/**
 * ITF (Interleaved 2 of 5) row reader, read by the ZXing core this engine was built from.
 */
public final class ITFReader extends OneDReader {
    public final com.google.zxing.oned.ITFReader engine = new com.google.zxing.oned.ITFReader();

    @Override
    public DecodeResult decodeRow(int rowNumber, BitArray row, Map hints)
            throws NotFoundException, PreallocatedException, CachedException {
        return Code128Reader.decodeRow(engine, rowNumber, row, hints);
    }
}
