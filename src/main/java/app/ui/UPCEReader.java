/*
 * Decodes the six data digits of a UPC-E symbol from one image row and recovers two digits that
 * have no bars of their own: the number system and the check digit. Both come from which of the
 * six digits decodeDigit reported with an index of 10 or more. decodeMiddle builds an
 * eight-character result and decodeEnd finds the closing guard. checkChecksum expands the result
 * to twelve-digit UPC-A form before running the inherited checksum test.
 */
package app.ui;

/**
 * UPC-E row reader: six digits whose parities carry the number system and the check digit.
 */
public final class UPCEReader extends UpcEanReader {
    public static final int[] middleEndPattern = {1, 1, 1, 1, 1, 1};
    // Parity patterns for number system 0 and 1, indexed by check digit
    public static final int[][] numSysAndCheckDigitPatterns = {
        {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25},
        {0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A}
    };
    /**
     * Reused by every decodeMiddle call on this instance, so one reader must not decode two rows
     * at once.
     */
    public final int[] counters = new int[4];

    @Override
    public int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
        int[] counters = this.counters;
        java.util.Arrays.fill(counters, 0);
        int end = row.size;
        int rowOffset = startRange[1];
        // Bit 5 - x is set when digit x matched with an index of 10 or more, so the first digit is
        // the highest of the six bits.
        int lgPatternFound = 0;
        for (int x = 0; x < 6 && rowOffset < end; x++) {
            // Only the index modulo 10 is the digit; rowOffset then moves past it by the sum of
            // counters.
            int bestMatch = decodeDigit(row, counters, rowOffset, patternsB);
            result.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << (5 - x);
            }
        }
        // The mask must equal one table entry exactly: the entry's row gives the number system to
        // prepend and its column the check digit to append. With no match the row is not UPC-E and
        // NotFoundException is thrown.
        for (int numSys = 0; numSys <= 1; numSys++) {
            for (int d = 0; d < 10; d++) {
                if (lgPatternFound == numSysAndCheckDigitPatterns[numSys][d]) {
                    result.insert(0, (char) ('0' + numSys));
                    result.append((char) ('0' + d));
                    return rowOffset;
                }
            }
        }
        throw NotFoundException.getInstance();
    }

    @Override
    public int[] decodeEnd(BitArray row, int endStart) throws NotFoundException {
        return findGuardPattern(row, endStart, true, middleEndPattern, new int[middleEndPattern.length]);
    }

    @Override
    public boolean checkChecksum(String s) throws CachedException {
        return super.checkChecksum(convertUPCEtoUPCA(s));
    }

    @Override
    public BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }

    /**
     * Expects the number system at index 0 and six digits at 1..6, else getChars throws. The sixth
     * digit picks where the zeros go, always giving eleven digits, plus the check character at
     * index 7 when present. For example "01234500" gives "012000003450".
     */
    public static String convertUPCEtoUPCA(String upce) {
        char[] upceChars = new char[6];
        upce.getChars(1, 7, upceChars, 0);
        StringBuilder result = new StringBuilder(12);
        result.append(upce.charAt(0));
        char lastChar = upceChars[5];
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                result.append(upceChars, 0, 2).append(lastChar).append("0000").append(upceChars, 2, 3);
                break;
            case '3':
                result.append(upceChars, 0, 3).append("00000").append(upceChars, 3, 2);
                break;
            case '4':
                result.append(upceChars, 0, 4).append("00000").append(upceChars[4]);
                break;
            default:
                result.append(upceChars, 0, 5).append("0000").append(lastChar);
                break;
        }
        if (upce.length() >= 8) {
            result.append(upce.charAt(7));
        }
        return result.toString();
    }
}
