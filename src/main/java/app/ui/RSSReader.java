package app.ui;

import java.util.Map;

/**
 * RSS-14 (GS1 DataBar) row reader, read by the ZXing core this engine was built from; it keeps pairs across rows until reset.
 */
public final class RSSReader extends OneDReader2 {
    public final com.google.zxing.oned.rss.RSS14Reader engine = new com.google.zxing.oned.rss.RSS14Reader();

    @Override
    public DecodeResult decodeRow(int rowNumber, BitArray row, Map hints)
            throws NotFoundException, PreallocatedException, CachedException {
        return Code128Reader.decodeRow(engine, rowNumber, row, hints);
    }

    @Override
    public void reset() {
        engine.reset();
    }
}
