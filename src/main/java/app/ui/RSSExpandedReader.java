package app.ui;

import java.util.Map;

/**
 * RSS Expanded (GS1 DataBar Expanded) row reader, read by the ZXing core this engine was built from; it keeps pairs across rows until reset.
 */
public final class RSSExpandedReader extends OneDReader {
    public final com.google.zxing.oned.rss.expanded.RSSExpandedReader engine = new com.google.zxing.oned.rss.expanded.RSSExpandedReader();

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
