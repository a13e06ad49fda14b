/*
 * Finds and decodes a UPC/EAN-style barcode in one row of pixels. It first locates a three-run
 * start guard that has a blank margin of its own width before it. A subclass then decodes the
 * digits after it into decodeRowStringBuffer and returns where the end guard begins. The end
 * guard, its trailing margin, the digit count and the check digit are verified before a result
 * with two points on the row is built. Guard search and digit matching both compare run-length
 * counters with width patterns through patternMatchVariance and the two variance limits.
 */
package app.ui;

import java.util.Arrays;
import java.util.Map;

/**
 * Common part of the UPC/EAN row readers: start, middle and end guards, digit patterns and the check digit.
 */
public abstract class UpcEanReader extends OneDReader {
    /**
     * Upper bound on a candidate's average variance: findGuardPattern accepts only matches below
     * it, and decodeDigit starts its best-so-far at it, so no worse match can win.
     */
    public static final float MAX_AVG_VARIANCE = 0.48f;
    /**
     * Per-run limit passed to patternMatchVariance.
     */
    public static final float MAX_INDIVIDUAL_VARIANCE = 0.7f;
    /**
     * Start and end guards: three runs of equal width, searched bar first because findGuardPattern
     * is called with whiteFirst false.
     */
    public static final int[] startEndPattern = {1, 1, 1};
    /**
     * Five runs of equal width.
     */
    public static final int[] guardPattern = {1, 1, 1, 1, 1};
    // Odd-parity ("L") digit widths 0-9
    public static final int[][] patternsA = {
        {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
        {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}
    };
    // L patterns 0-9 followed by their mirrored even-parity ("G") forms 10-19
    public static final int[][] patternsB = new int[20][];

    static {
        // Indices 0-9 copy patternsA unchanged, while 10-19 hold the same widths in reverse order.
        // For example, i = 10 takes patternsA[0] = {3,2,1,1} and stores {1,1,2,3}.
        for (int i = 0; i < 20; i++) {
            int[] widths = patternsA[i % 10];
            // The clone keeps the reversal below from writing into patternsA.
            patternsB[i] = widths.clone();
            if (i >= 10) {
                for (int j = 0; j < widths.length; j++) {
                    // Position j takes the width from the mirrored position, so the last width
                    // becomes the first.
                    patternsB[i][j] = widths[widths.length - j - 1];
                }
            }
        }
    }

    /**
     * One buffer per reader: decodeRow clears and refills it on each call, so results must be
     * copied out with toString before the next row.
     */
    public final StringBuilder decodeRowStringBuffer = new StringBuilder(20);

    /**
     * Repeats the guard search, each time resuming at the end of the rejected candidate, until a
     * guard has its margin. If none does, the NotFoundException from findGuardPattern ends the
     * loop.
     */
    public static int[] findStartPattern(BitArray row) throws NotFoundException {
        boolean foundStart = false;
        int[] startRange = null;
        int nextStart = 0;
        int[] counters = new int[startEndPattern.length];
        while (!foundStart) {
            Arrays.fill(counters, 0);
            // Counters are zeroed first because findGuardPattern adds to them and leaves them
            // filled after a failed window.
            startRange = findGuardPattern(row, nextStart, false, startEndPattern, counters);
            int start = startRange[0];
            nextStart = startRange[1];
            // a quiet zone as wide as the guard must come before it
            int quietStart = start - (nextStart - start);
            // A guard closer to the left edge than its own width cannot have a full margin and is
            // skipped.
            if (quietStart >= 0) {
                foundStart = row.isRange(quietStart, start);
            }
        }
        return startRange;
    }

    @Override
    public DecodeResult decodeRow(int rowNumber, BitArray row, Map hints)
            throws NotFoundException, CachedException, PreallocatedException {
        return decodeRow(rowNumber, row, findStartPattern(row), hints);
    }

    /**
     * Order matters: decodeMiddle fills the buffer and returns the offset where the end guard
     * search starts, and only then are the margin, length and checksum tested, each failure
     * raising its own exception.
     */
    public DecodeResult decodeRow(int rowNumber, BitArray row, int[] startGuardRange, Map hints)
            throws NotFoundException, CachedException, PreallocatedException {
        StringBuilder result = decodeRowStringBuffer;
        result.setLength(0);
        int endStart = decodeMiddle(row, startGuardRange, result);
        int[] endRange = decodeEnd(row, endStart);
        int end = endRange[1];
        // Mirrors the start margin on the right. An end guard {200, 206} needs quietEnd 212 inside
        // the row and the range 206..212 to pass isRange.
        int quietEnd = end + (end - endRange[0]);
        if (quietEnd >= row.size || !row.isRange(end, quietEnd)) {
            throw NotFoundException.getInstance();
        }
        String resultString = result.toString();
        // Results shorter than eight characters are rejected before the checksum is computed.
        if (resultString.length() < 8) {
            throw CachedException.getInstance();
        }
        if (!checkChecksum(resultString)) {
            throw PreallocatedException.obtain();
        }
        // Both points are guard midpoints on this row. A start guard {10, 16} gives x = 13.0.
        float left = (startGuardRange[1] + startGuardRange[0]) / 2.0f;
        float right = (endRange[1] + endRange[0]) / 2.0f;
        BarcodeFormat format = getBarcodeFormat();
        DecodeResult decodeResult = new DecodeResult(resultString, null,
                new FloatPoint[]{new FloatPoint(left, rowNumber), new FloatPoint(right, rowNumber)}, format);
        // EAN_8 results get one identifier string, every other format the other.
        decodeResult.putResultMetadata(ResultMetadataKey.SYMBOLOGY_IDENTIFIER, format == BarcodeFormat.EAN_8 ? "]E4" : "]E0");
        return decodeResult;
    }

    /**
     * Splits off the last character as the check digit. Character.digit gives -1 for a non-digit,
     * which never equals a computed value of 0-9. An empty string is false.
     */
    public boolean checkChecksum(String s) throws CachedException {
        int length = s.length();
        if (length == 0) {
            return false;
        }
        int check = Character.digit(s.charAt(length - 1), 10);
        return getStandardChecksum(s.subSequence(0, length - 1)) == check;
    }

    /**
     * Weights digits from the right: the last and every second one before it count three times,
     * the rest once. For "03600029145" the tripled digits 5,1,2,0,6,0 give 14 × 3 = 42, and the
     * others 4,9,0,0,3 add 16, for 58. (1000 - 58) % 10 = 2.
     */
    public static int getStandardChecksum(CharSequence s) throws CachedException {
        int length = s.length();
        int sum = 0;
        for (int i = length - 1; i >= 0; i -= 2) {
            // Any character outside '0'-'9' yields a value outside 0-9 and aborts with
            // CachedException.
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw CachedException.getInstance();
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw CachedException.getInstance();
            }
            sum += digit;
        }
        // Adding 1000 keeps the dividend positive for any sum below 1000, so the result stays
        // within 0-9.
        return (1000 - sum) % 10;
    }

    /**
     * Searches for the same three-run guard as the start, with fresh counters, beginning at the
     * offset decodeMiddle returned.
     */
    public int[] decodeEnd(BitArray row, int endStart) throws NotFoundException {
        return findGuardPattern(row, endStart, false, startEndPattern, new int[startEndPattern.length]);
    }

    /**
     * Run-length matcher: counters must have pattern.length slots, and each slot holds the width
     * of one run of alternating colour. Returns the start and end pixel of the first window whose
     * variance is below MAX_AVG_VARIANCE.
     */
    public static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern, int[] counters)
            throws NotFoundException {
        int width = row.size;
        // Skips ahead to the first pixel of the colour the pattern begins with.
        rowOffset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
        int counterPosition = 0;
        int patternStart = rowOffset;
        int patternLength = pattern.length;
        boolean isWhite = whiteFirst;
        for (int x = rowOffset; x < width; x++) {
            // A pixel that is not of the opposite colour extends the current run.
            if (row.get(x) != isWhite) {
                counters[counterPosition]++;
            } else {
                // With a full window that does not match, the first two runs (one bar and one
                // space) are dropped, so each next candidate still begins with the same colour.
                if (counterPosition == patternLength - 1) {
                    if (patternMatchVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                        return new int[]{patternStart, x};
                    }
                    // The window start moves past the two dropped runs.
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                // The pixel that ended the previous run is the first pixel of the new one.
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        // Reached only when the row ends with no matching window.
        throw NotFoundException.getInstance();
    }

    /**
     * recordPattern fills counters from rowOffset. The returned value is the index of the pattern
     * with the lowest variance under MAX_AVG_VARIANCE, and with strict < an earlier index wins
     * ties. With patternsB, an index of 10 or more is a mirrored form whose digit is index % 10.
     */
    public static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns) throws NotFoundException {
        recordPattern(rowOffset, row, counters);
        float bestVariance = MAX_AVG_VARIANCE;
        int bestMatch = -1;
        for (int i = 0; i < patterns.length; i++) {
            float variance = patternMatchVariance(counters, patterns[i], MAX_INDIVIDUAL_VARIANCE);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        // No pattern came under the limit, so the runs are not a digit.
        if (bestMatch < 0) {
            throw NotFoundException.getInstance();
        }
        return bestMatch;
    }

    public abstract BarcodeFormat getBarcodeFormat();

    /**
     * Implementations append the decoded digits to resultString and return the pixel offset where
     * the end guard search begins.
     */
    public abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString) throws NotFoundException;
}
