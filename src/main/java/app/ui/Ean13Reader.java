/*
 * Decodes the middle of an EAN-13 row. The six left digits are read first, and their mix of L and
 * G encodings forms a parity mask that chooses the implied leading digit. The middle guard comes
 * next, then the six right digits.
 */
package app.ui;

public final class Ean13Reader extends UpcEanReader {
    // Parity patterns that select the implied first digit.
    public static final int[] parityTable = {
        0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A
      };
    public final int[] counters = new int[4];

    @Override
    public final int decodeMiddle(BitArray row, int[] startGuardRange, StringBuilder resultString) throws NotFoundException {
        // The shared counters are zeroed on each call because decodeDigit fills them with the bar
        // and space widths of the digit it has just read.
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.size;
        int rowOffset = startGuardRange[1];
        int lgPatternFound = 0;

        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.patternsB);
            // In patternsB, indices 10 and above are the G variants, so % 10 gives the digit and
            // >= 10 marks G parity. Example: bestMatch 13 at x = 0 appends '3' and sets bit 5
            // (0x20).
            resultString.append((char) ('0' + (bestMatch % 10)));
            // The offset moves past the four bars and spaces of the digit just read.
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << (5 - x);
            }
        }

        for (int parity = 0; parity < 10; parity++) {
            // The index of the table entry that equals the mask is the leading digit. If no entry
            // matches, the loop ends and NotFoundException is thrown.
            if ((lgPatternFound == parityTable[parity])) {
                resultString.insert(0, (char) ('0' + parity));

                int[] middleRange = UpcEanReader.findGuardPattern(
                        row, rowOffset, true, UpcEanReader.guardPattern, new int[5]);
                rowOffset = middleRange[1];

                for (int x = 0; x < 6 && rowOffset < end; x++) {
                    int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, UpcEanReader.patternsA);
                    resultString.append((char) ('0' + bestMatch));
                    for (int counter : counters) {
                        rowOffset += counter;
                    }
                }

                // Returns the offset just after the twelfth encoded digit.
                return rowOffset;
            }
        }

        throw NotFoundException.getInstance();
    }

    @Override
    public final BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.EAN_13;
    }
}
