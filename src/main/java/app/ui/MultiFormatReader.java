/*
 * Tries a list of barcode readers in turn and returns the first result. setHints stores the hints
 * and builds the list from the requested formats and the try-harder flag. decode does that on
 * every call and then runs decodeInternal, which can also be called directly to reuse the last
 * list. When every reader fails and the hints contain ALSO_INVERTED, the black matrix's bits are
 * flipped in place and all readers are tried again.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class MultiFormatReader implements Validator {
    /**
     * An empty array passed to toArray only to give the result its element type.
     */
    public static final Validator[] mRawChunks = new Validator[0];
    public Map hints;
    public Validator[] mChunk;

    @Override
    public final void reset() {
        // Does nothing until setHints has built the list.
        Validator[] readerArr = this.mChunk;
        if (readerArr != null) {
            for (Validator reader : readerArr) {
                reader.reset();
            }
        }
    }

    @Override
    public final DecodeResult decode(BinaryBitmap binaryBitmap, Map map) throws NotFoundException {
        setHints(map);
        return decodeInternal(binaryBitmap);
    }

    public final DecodeResult decodeInternal(BinaryBitmap binaryBitmap) throws NotFoundException {
        Validator[] readerArr = this.mChunk;
        // With no list built yet, this goes straight to the final NotFoundException.
        if (readerArr != null) {
            int length = readerArr.length;
            int i = 0;
            while (i < length) {
                Validator reader = readerArr[i];
                // Checked before each reader, so an interrupted thread ends the scan with
                // NotFoundException instead of running more readers.
                if (Thread.currentThread().isInterrupted()) {
                    throw NotFoundException.getInstance();
                }
                try {
                    return reader.decode(binaryBitmap, this.hints);
                } catch (LightweightException e) {
                    i++;
                }
            }
            Map map = this.hints;
            // Only the presence of the key matters, not its value.
            if (map != null && map.containsKey(DecodeHint.ALSO_INVERTED)) {
                // Invert the image and try every reader again
                BitMatrix blackMatrix = binaryBitmap.getBlackMatrix();
                int[] bits = blackMatrix.bits;
                int length2 = bits.length;
                for (int i2 = 0; i2 < length2; i2++) {
                    // Flips every pixel of the matrix, so light-on-dark symbols become
                    // dark-on-light for the second pass.
                    bits[i2] = ~bits[i2];
                }
                Validator[] readerArr2 = this.mChunk;
                int length3 = readerArr2.length;
                int i3 = 0;
                while (i3 < length3) {
                    Validator reader2 = readerArr2[i3];
                    if (Thread.currentThread().isInterrupted()) {
                        throw NotFoundException.getInstance();
                    }
                    try {
                        return reader2.decode(binaryBitmap, this.hints);
                    } catch (LightweightException e2) {
                        i3++;
                    }
                }
            }
        }
        throw NotFoundException.getInstance();
    }

    public final void setHints(Map map) {
        Validator multiFormatOneDReader;
        this.hints = map;
        // TRY_HARDER, like ALSO_INVERTED, counts by key presence alone. A null map means no format
        // filter and no try-harder.
        boolean tryHarder = map != null && map.containsKey(DecodeHint.TRY_HARDER);
        Collection collection = map == null ? null : (Collection) map.get(DecodeHint.POSSIBLE_FORMATS);
        ArrayList arrayList = new ArrayList();
        if (collection != null) {
            boolean hasOneDFormat = collection.contains(BarcodeFormat.UPC_A) || collection.contains(BarcodeFormat.UPC_E) || collection.contains(BarcodeFormat.EAN_13) || collection.contains(BarcodeFormat.EAN_8) || collection.contains(BarcodeFormat.CODABAR) || collection.contains(BarcodeFormat.CODE_39) || collection.contains(BarcodeFormat.CODE_93) || collection.contains(BarcodeFormat.CODE_128) || collection.contains(BarcodeFormat.ITF) || collection.contains(BarcodeFormat.RSS_14) || collection.contains(BarcodeFormat.RSS_EXPANDED);
            // The one-dimensional reader goes first in normal mode and is placed last when trying
            // harder.
            if (hasOneDFormat && !tryHarder) {
                arrayList.add(new MultiFormatOneDReader(map));
            }
            if (collection.contains(BarcodeFormat.QR_CODE)) {
                arrayList.add(new QRCodeReader());
            }
            if (collection.contains(BarcodeFormat.DATA_MATRIX)) {
                arrayList.add(new DataMatrixReader());
            }
            if (collection.contains(BarcodeFormat.AZTEC)) {
                arrayList.add(new BarcodeReaderAdapter());
            }
            if (collection.contains(BarcodeFormat.PDF_417)) {
                arrayList.add(new PDF417Reader());
            }
            if (collection.contains(BarcodeFormat.MAXICODE)) {
                arrayList.add(new MaxiCodeReader());
            }
            if (hasOneDFormat && tryHarder) {
                multiFormatOneDReader = new MultiFormatOneDReader(map);
                arrayList.add(multiFormatOneDReader);
            }
        }
        // The list is empty when no formats were given or none of them matched a reader here.
        // Every reader is then used, with the same placement rule for the one-dimensional reader.
        // A null map, for example, gives one-dimensional, QR, Data Matrix, BarcodeReaderAdapter,
        // PDF417 and MaxiCode in that order.
        if (arrayList.isEmpty()) {
            if (!tryHarder) {
                arrayList.add(new MultiFormatOneDReader(map));
            }
            arrayList.add(new QRCodeReader());
            arrayList.add(new DataMatrixReader());
            arrayList.add(new BarcodeReaderAdapter());
            arrayList.add(new PDF417Reader());
            arrayList.add(new MaxiCodeReader());
            if (tryHarder) {
                multiFormatOneDReader = new MultiFormatOneDReader(map);
                arrayList.add(multiFormatOneDReader);
            }
        }
        // The new array replaces the previous one, so readers from earlier calls are dropped.
        this.mChunk = (Validator[]) arrayList.toArray(mRawChunks);
    }
}
