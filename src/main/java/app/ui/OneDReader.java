/*
 * Base for one-dimensional barcode readers that work on single pixel rows of a frame. decode picks
 * rows around the vertical middle, alternating below and above it. It fetches each row as a
 * black/white BitArray and hands it to the subclass's decodeRow, first left to right and then
 * reversed. The first success is returned, with its points mirrored back when the reversed pass
 * won. recordPattern and recordPatternInReverse fill a caller's counters array with run lengths of
 * alternating colours, and patternMatchVariance scores such runs against an expected bar-width
 * pattern.
 */
package app.ui;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public abstract class OneDReader implements Validator {



    /**
     * Walks left from start until counters.length + 1 colour changes have been seen (the loop runs
     * while numTransitionsLeft >= 0). It then records forwards from the pixel after the last
     * change, which is the first pixel of a run, so the recorded runs end at or near start. If the
     * row's beginning is reached first, NotFoundException is thrown.
     */
    public static void recordPatternInReverse(int start, BitArray row, int[] counters) throws NotFoundException {
        // Walk back over as many transitions as there are counters, then record forwards from there
        int numTransitionsLeft = counters.length;
        boolean last = row.get(start);
        while (start > 0 && numTransitionsLeft >= 0) {
            if (row.get(--start) != last) {
                numTransitionsLeft--;
                last = !last;
            }
        }
        if (numTransitionsLeft >= 0) {
            throw NotFoundException.getInstance();
        }
        recordPattern(start + 1, row, counters);
    }


    /**
     * Scales the pattern to the observed total width and returns the mean absolute difference per
     * pixel; lower is better and Float.POSITIVE_INFINITY means no match. Example: counters {2,4,2}
     * against pattern {1,2,1} gives total 8, patternLength 4, unit width 2.0 and scaled pattern
     * {2,4,2}, so the result is 0. pattern must have at least counters.length entries.
     */
    public static float patternMatchVariance(int[] counters,
                                                int[] pattern,
                                                float maxIndividualVariance) {
        int numCounters = counters.length;
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        if (total < patternLength) {
            // If we don't even have one pixel per unit of bar width, assume this
            // is too small to reliably match, so fail:
            return Float.POSITIVE_INFINITY;
        }

        final float unitBarWidth = (float) total / patternLength;
        // The limit is given per bar-width unit and is converted to pixels here; for example, 0.7
        // at a unit width of 2.0 allows 1.4 pixels per element.
        maxIndividualVariance *= unitBarWidth;

        float totalVariance = 0.0f;
        for (int x = 0; x < numCounters; x++) {
            int counter = counters[x];
            float scaledPattern = pattern[x] * unitBarWidth;
            float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        // Dividing by the total width makes the score independent of how large the pattern appears
        // in the row.
        return totalVariance / total;
    }

    /**
     * Counts runs of alternating colour from start into counters, one run per counter, beginning
     * with the colour at start. isWhite holds the colour that ends the current run, so a pixel
     * unequal to it extends the run. Example: row 1100011 read from 0 with three counters gives
     * {2,3,2}, with i reaching the end. A run cut off by the row's end is accepted only for the
     * last counter.
     */
    public static void recordPattern(int start, BitArray row, int[] counters) throws NotFoundException {
        int numCounters = counters.length;
        // Clears earlier counts so the same array can be filled again.
        Arrays.fill(counters, 0, numCounters, 0);
        int end = row.size;
        // A start at or beyond the row's end leaves nothing to record.
        if (start >= end) {
            throw NotFoundException.getInstance();
        }
        boolean isWhite = !row.get(start);
        int counterPosition = 0;
        int i = start;
        while (i < end) {
            if (row.get(i) != isWhite) {
                counters[counterPosition]++;
            } else {
                counterPosition++;
                if (counterPosition == numCounters) {
                    break;
                } else {
                    counters[counterPosition] = 1;
                    isWhite = !isWhite;
                }
            }
            i++;
        }
        // If we read fully the last section of pixels and filled up our counters -- or filled
        // the last counter but ran off the side of the image, OK. Otherwise, a problem.
        if (!(counterPosition == numCounters || counterPosition == numCounters - 1 && i == end)) {
            throw NotFoundException.getInstance();
        }
    }


    /**
     * Decodes a single row of the image.
     */
    public abstract DecodeResult decodeRow(int rowNumber,
                                                 BitArray row,
                                                 Map hints)
            throws NotFoundException, PreallocatedException, CachedException;

    @Override
    public void reset() {
        // do nothing
    }

    @Override
    public DecodeResult decode(BinaryBitmap image, Map hints) throws NotFoundException, PreallocatedException, CachedException {
        // The frame size comes from the bitmap's session, which is cast to BaseController; a
        // session of any other type fails with ClassCastException.
        int width = ((BaseController) image.session).presenter.width;
        int height = ((BaseController) image.session).presenter.height;
        BitArray row = new BitArray(width);
        boolean tryHarder = hints != null && hints.containsKey(DecodeHint.TRY_HARDER);
        // rowStep is height/32 normally and height/256 with TRY_HARDER, but never less than 1; for
        // a 480-row frame that is 15 rows, or 1 row when trying harder.
        int rowStep = Math.max(1, height >> (tryHarder ? 8 : 5));
        int maxLines;
        // With TRY_HARDER up to height rows may be tried; otherwise at most 15.
        if (tryHarder) {
            maxLines = height;
        } else {
            maxLines = 15;
        }
        for (int x = 0; x < maxLines; x++) {
            // Scan rows alternately below and above the middle, moving further out each pair
            int rowStepsAboveOrBelow = (x + 1) / 2;
            if ((x & 1) != 0) {
                rowStepsAboveOrBelow = -rowStepsAboveOrBelow;
            }
            int rowStepsAboveOrBelowRow = rowStepsAboveOrBelow * rowStep;
            int middle = height / 2;
            int rowNumber = middle + rowStepsAboveOrBelowRow;
            // Scanning stops at the first row outside the frame, since each later row lies even
            // further out.
            if (rowNumber < 0 || rowNumber >= height) {
                break;
            }
            // A row that cannot be fetched is skipped rather than ending the scan.
            try {
                row = image.getBlackRow(rowNumber, row);
            } catch (NotFoundException ignored) {
                continue;
            }
            for (int attempt = 0; attempt < 2; attempt++) {
                if (attempt == 1) {
                    // Second attempt reads the row right to left
                    row.reverse();
                    // The result-point callback is dropped for the reversed pass, whose points
                    // would carry mirrored x positions. A copy of the map is changed, not the
                    // caller's map.
                    if (hints != null && hints.containsKey(DecodeHint.NEED_RESULT_POINT_CALLBACK)) {
                        Map sanitizedHints = new EnumMap(DecodeHint.class);
                        sanitizedHints.putAll(hints);
                        sanitizedHints.remove(DecodeHint.NEED_RESULT_POINT_CALLBACK);
                        hints = sanitizedHints;
                    }
                }
                try {
                    DecodeResult result = decodeRow(rowNumber, row, hints);
                    if (attempt == 1) {
                        result.putResultMetadata(ResultMetadataKey.ORIENTATION, 180);
                        FloatPoint[] points = result.resultPoints;
                        if (points != null) {
                            // Points from the reversed row are mapped back with x' = width - x -
                            // 1, so x = 10 in a 640-pixel row becomes 629. Only the first two
                            // points are remapped, and the array must hold at least two.
                            points[0] = new FloatPoint(width - points[0].posX - 1, points[0].posY);
                            points[1] = new FloatPoint(width - points[1].posX - 1, points[1].posY);
                        }
                    }
                    return result;
                } catch (LightweightException ignored) {
                    // try the next attempt
                }
            }
        }
        // No row decoded in either direction.
        throw NotFoundException.getInstance();
    }
}
