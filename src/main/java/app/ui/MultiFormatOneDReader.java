/*
 * Decodes one row of a barcode image by trying a list of one-dimensional readers in turn. The
 * constructor builds that list once from the decode hints. decodeRow walks the list in order and
 * returns the first result. reset is passed on to every reader in the list.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class MultiFormatOneDReader extends OneDReader {
    /**
     * Given to toArray so it returns a OneDReader[] sized to the list.
     */
    public static final OneDReader[] EMPTY_READER_ARRAY = new OneDReader[0];
    public final OneDReader[] readers;

    @Override
    public void reset() {
        for (var reader : readers) {
            reader.reset();
        }
    }

    public MultiFormatOneDReader(Map map) {
        var collection = map == null ? null : (Collection) map.get(DecodeHint.POSSIBLE_FORMATS);
        // Only the presence of the hint key turns on the Code 39 check digit; its value is never
        // read.
        boolean assumeCheckDigit = map != null && map.get(DecodeHint.ASSUME_CODE_39_CHECK_DIGIT) != null;
        var arrayList = new ArrayList();
        if (collection != null) {
            // All four UPC and EAN formats share one combined reader, so asking for any of them
            // adds it once. The order of these checks sets the try order: the hints {CODE_128,
            // EAN_8} give [MultiFormatUPCEANReader, Code128Reader].
            if (collection.contains(BarcodeFormat.EAN_13) || collection.contains(BarcodeFormat.UPC_A) || collection.contains(BarcodeFormat.EAN_8) || collection.contains(BarcodeFormat.UPC_E))
                arrayList.add(new MultiFormatUPCEANReader(map));
            if (collection.contains(BarcodeFormat.CODE_39))
                arrayList.add(new Code39Reader(assumeCheckDigit));
            if (collection.contains(BarcodeFormat.CODE_93))
                arrayList.add(new Code93Reader());
            if (collection.contains(BarcodeFormat.CODE_128))
                arrayList.add(new Code128Reader());
            if (collection.contains(BarcodeFormat.ITF))
                arrayList.add(new ITFReader());
            if (collection.contains(BarcodeFormat.CODABAR))
                arrayList.add(new CodabarReader());
            if (collection.contains(BarcodeFormat.RSS_14))
                arrayList.add(new Rss14Reader());
            if (collection.contains(BarcodeFormat.RSS_EXPANDED))
                arrayList.add(new RSSExpandedReader());
        }
        // Falls back to the full set when there are no hints, or when the listed formats match
        // none of the checks above; on this path Code 39 runs without the check digit whatever the
        // hint says.
        if (arrayList.isEmpty()) {
            arrayList.add(new MultiFormatUPCEANReader(map));
            arrayList.add(new Code39Reader(false));
            arrayList.add(new CodabarReader());
            arrayList.add(new Code93Reader());
            arrayList.add(new Code128Reader());
            arrayList.add(new ITFReader());
            arrayList.add(new Rss14Reader());
            arrayList.add(new RSSExpandedReader());
        }
        readers = (OneDReader[]) arrayList.toArray(EMPTY_READER_ARRAY);
    }

    @Override
    public DecodeResult decodeRow(int i, BitArray bitArray, Map map) throws NotFoundException {
        var oneDReader2Arr = readers;
        int length = oneDReader2Arr.length;
        // The first reader that returns wins, so list order decides between readers that could
        // both match; any LightweightException just moves on to the next reader.
        for (int i2 = 0; i2 < length; i2++) {
            try {
                return oneDReader2Arr[i2].decodeRow(i, bitArray, map);
            } catch (LightweightException e) {
            }
        }
        throw NotFoundException.getInstance();
    }
}
