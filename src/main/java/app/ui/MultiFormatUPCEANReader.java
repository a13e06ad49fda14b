/*
 * Decodes one barcode row by trying UPC/EAN readers chosen from the POSSIBLE_FORMATS hint. All
 * readers share a start guard pattern that is located once per row. The first reader that does not
 * throw gives the result, and a leading-zero EAN-13 result is turned into UPC-A when that format
 * is allowed. When every reader fails, NotFoundException is thrown.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class MultiFormatUPCEANReader extends OneDReader {

    public static final UpcEanReader[] EMPTY_READER_ARRAY = new UpcEanReader[0];

    public final UpcEanReader[] readers;

    public MultiFormatUPCEANReader(Map hints) {
        Collection<BarcodeFormat> possibleFormats = hints == null ? null :
                (Collection<BarcodeFormat>) hints.get(DecodeHint.POSSIBLE_FORMATS);
        Collection<UpcEanReader> readers = new ArrayList<>();
        // When both EAN_13 and UPC_A are requested, only Ean13Reader is added, because decodeRow
        // turns its leading-zero results into UPC-A. UpcEanVariantReader with argument 1 is added
        // only for UPC_A without EAN_13.
        if (possibleFormats != null) {
            if (possibleFormats.contains(BarcodeFormat.EAN_13)) {
                readers.add(new Ean13Reader());
            } else if (possibleFormats.contains(BarcodeFormat.UPC_A)) {
                readers.add(new UpcEanVariantReader(1));
            }
            if (possibleFormats.contains(BarcodeFormat.EAN_8)) {
                readers.add(new UpcEanVariantReader(0));
            }
            if (possibleFormats.contains(BarcodeFormat.UPC_E)) {
                readers.add(new UPCEReader());
            }
        }
        // With no hints, or no matching format in them, three default readers are used.
        if (readers.isEmpty()) {
            readers.add(new Ean13Reader());
            readers.add(new UpcEanVariantReader(0));
            readers.add(new UPCEReader());
        }
        this.readers = readers.toArray(EMPTY_READER_ARRAY);
    }

    @Override
    public final DecodeResult decodeRow(int rowNumber,
                                       BitArray row,
                                       Map hints) throws NotFoundException {
        // The pattern is found once and handed to each reader in turn.
        int[] startGuardPattern = UpcEanReader.findStartPattern(row);
        for (UpcEanReader reader : readers) {
            try {
                DecodeResult result = reader.decodeRow(rowNumber, row, startGuardPattern, hints);
                String resultText = result.text;
                // An EAN-13 code with a leading zero is reported as UPC-A when that format is allowed
                if (result.format == BarcodeFormat.EAN_13 && resultText.charAt(0) == '0') {
                    Collection<BarcodeFormat> possibleFormats =
                            hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHint.POSSIBLE_FORMATS);
                    if (possibleFormats == null || possibleFormats.contains(BarcodeFormat.UPC_A)) {
                        DecodeResult resultUPCA = new DecodeResult(resultText.substring(1),
                                                                               result.rawBytes,
                                                                               result.resultPoints,
                                                                               BarcodeFormat.UPC_A);
                        resultUPCA.addResultMetadata(result.resultMetadata);
                        return resultUPCA;
                    }
                }
                return result;
            } catch (LightweightException ignored) {
                // try the next reader
            }
        }
        // This is reached only after every reader has thrown.
        throw NotFoundException.getInstance();
    }

    @Override
    public final void reset() {
        for (UpcEanReader reader : readers) {
            reader.reset();
        }
    }

}
