/*
 * Reads EAN-8 when variant is 0 and UPC-A when variant is 1. For EAN-8 it decodes the middle
 * itself and leaves row handling to UpcEanReader. For UPC-A it sends decode and decodeRow to a
 * wrapped Ean13Reader and converts what comes back. The conversion keeps only EAN-13 codes that
 * start with 0 and drops that digit. The type of the delegate depends on the variant, so each cast
 * must stay in the matching branch.
 */
package app.ui;

import java.util.Map;

public final class UpcEanVariantReader extends UpcEanReader {
    public final int variant;
    // Digit counters (int[4]) for EAN-8, or the wrapped EAN-13 reader for UPC-A.
    public final Object delegate;

    public UpcEanVariantReader(int variant) {
        this.variant = variant;
        if (variant != 1) {
            delegate = new int[4];
        } else {
            delegate = new Ean13Reader();
        }
    }

    /**
     * Example: EAN-13 text "0012345678905" becomes UPC-A "012345678905", with the same result
     * points. Any other leading digit throws CachedException.
     */
    public static DecodeResult convertEan13ToUpcA(DecodeResult ean13Result) throws CachedException {
        String barcodeValue = ean13Result.text;
        if (barcodeValue.charAt(0) == '0') {
            DecodeResult upcaResult = new DecodeResult(
                    barcodeValue.substring(1), null, ean13Result.resultPoints, BarcodeFormat.UPC_A);
            Map metadata = ean13Result.resultMetadata;
            // Metadata is copied only when the EAN-13 result has some.
            if (metadata != null) {
                upcaResult.addResultMetadata(metadata);
            }
            return upcaResult;
        }
        throw CachedException.getInstance();
    }

    @Override
    public final DecodeResult decode(BinaryBitmap image, Map hints) throws NotFoundException, CachedException, PreallocatedException {
        switch (variant) {
            case 1:
                // The whole decode runs as EAN-13, and the result is converted afterwards.
                return convertEan13ToUpcA(((UpcEanReader) delegate).decode(image, hints));
            default:
                return super.decode(image, hints);
        }
    }

    @Override
    public final int decodeMiddle(BitArray row, int[] startGuardRange, StringBuilder resultString) throws NotFoundException {
        switch (variant) {
            case 0:
                // The counters are zeroed on each call because decodeDigit refills them for every
                // digit.
                int[] counters = (int[]) delegate;
                counters[0] = 0;
                counters[1] = 0;
                counters[2] = 0;
                counters[3] = 0;
                int end = row.size;
                int rowOffset = startGuardRange[1];
                // EAN-8 uses only L patterns (patternsA), so no parity mask is built, unlike
                // EAN-13. The four left digits come first.
                for (int x = 0; x < 4 && rowOffset < end; x++) {
                    int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.patternsA);
                    resultString.append((char) ('0' + bestMatch));
                    for (int counter : counters) {
                        rowOffset += counter;
                    }
                }
                // The middle guard is searched for from just after the fourth digit. Its end
                // becomes the start of the four right digits.
                int[] middleRange = UpcEanReader.findGuardPattern(
                        row, rowOffset, true, UpcEanReader.guardPattern, new int[5]);
                rowOffset = middleRange[1];
                for (int x = 0; x < 4 && rowOffset < end; x++) {
                    int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.patternsA);
                    resultString.append((char) ('0' + bestMatch));
                    for (int counter : counters) {
                        rowOffset += counter;
                    }
                }
                return rowOffset;
            default:
                // For UPC-A, the middle is decoded as EAN-13, including the inserted leading
                // digit.
                return ((UpcEanReader) delegate).decodeMiddle(row, startGuardRange, resultString);
        }
    }

    @Override
    public final DecodeResult decodeRow(int rowNumber, BitArray row, int[] startGuardRange, Map hints) throws NotFoundException, CachedException, PreallocatedException {
        switch (variant) {
            case 1:
                // Both decodeRow overloads hand the row to the wrapped EAN-13 reader, so the
                // 0-prefix rule applies to every UPC-A result.
                return convertEan13ToUpcA(((UpcEanReader) delegate).decodeRow(rowNumber, row, startGuardRange, hints));
            default:
                return super.decodeRow(rowNumber, row, startGuardRange, hints);
        }
    }

    @Override
    public final DecodeResult decodeRow(int rowNumber, BitArray row, Map hints) throws NotFoundException, CachedException, PreallocatedException {
        switch (variant) {
            case 1:
                return convertEan13ToUpcA(((UpcEanReader) delegate).decodeRow(rowNumber, row, hints));
            default:
                return super.decodeRow(rowNumber, row, hints);
        }
    }

    @Override
    public final BarcodeFormat getBarcodeFormat() {
        switch (variant) {
            case 0:
                return BarcodeFormat.EAN_8;
            default:
                return BarcodeFormat.UPC_A;
        }
    }
}
