/*
 * Decodes RSS-14 barcodes from single rows of pixels, building up candidate halves across rows.
 * decodeRow scans a row for a left finder pattern, then reverses the row and scans for a right
 * one. For each side, findFinderPattern locates four balanced elements, parseFinderPattern matches
 * them against FINDER_PATTERNS, and decodeDataCharacter runs twice to turn the bars beside the
 * finder into an outside and an inside character, which buildPair merges into one MarkedPoint.
 * Pairs collect in leftPairs and rightPairs across calls, counting repeats, until reset clears
 * them; a result needs a left and a right pair, both seen more than once, whose checksums agree.
 * The counter arrays inherited from HistogramCounter are shared scratch, so one instance must not
 * decode two rows at once.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class Rss14Reader extends HistogramCounter {
    /**
     * These tables are indexed by group, 0 to 4 for outside characters and 0 to 3 for inside ones.
     * OUTER_WIDTHS and INNER_WIDTHS_EVEN multiply a subset value, and TOTAL_OFFSETS and
     * EVEN_OFFSETS are added to it. The two WIDTHS_SUBSET tables give the widest module count
     * allowed for one side, and 9 minus that value is the limit for the other side.
     */
    public static final int[] OUTER_WIDTHS = new int[]{1, 10, 34, 70, 126};
    public static final int[] INNER_WIDTHS_EVEN = new int[]{4, 20, 48, 81};
    public static final int[] TOTAL_OFFSETS = new int[]{0, 161, 961, 2015, 2715};
    public static final int[] EVEN_OFFSETS = new int[]{0, 336, 1036, 1516};
    public static final int[] ODD_WIDTHS_SUBSET = new int[]{8, 6, 4, 3, 1};
    public static final int[] EVEN_WIDTHS_SUBSET = new int[]{2, 4, 6, 8};
    /**
     * Each row is one finder shape, given as four relative element widths; parseFinderPattern
     * tries them in order and passes the index of the first close match on as the pattern's value.
     */
    public static final int[][] FINDER_PATTERNS = new int[][]{
            new int[]{3, 8, 2, 1},
            new int[]{3, 5, 5, 1},
            new int[]{3, 3, 7, 1},
            new int[]{3, 1, 9, 1},
            new int[]{2, 7, 4, 1},
            new int[]{2, 5, 6, 1},
            new int[]{2, 3, 8, 1},
            new int[]{1, 5, 7, 1},
            new int[]{1, 3, 9, 1}
    };
    /**
     * Pairs found on earlier rows stay here between decodeRow calls, so later rows can confirm a
     * symbol; reset empties both lists.
     */
    public final ArrayList leftPairs = new ArrayList();
    public final ArrayList rightPairs = new ArrayList();

    /**
     * Pairs are matched by value alone. A repeat is not stored again but raises the stored pair's
     * index, which decodeRow reads as a sighting count, and a null pair from a failed buildPair is
     * ignored.
     */
    public static void addOrIncrement(ArrayList pairs, MarkedPoint pair) {
        if (pair != null) {
            Iterator iterator = pairs.iterator();

            while (iterator.hasNext()) {
                MarkedPoint existing = (MarkedPoint) iterator.next();
                if (existing.value == pair.value) {
                    ++existing.index;
                    return;
                }
            }

            pairs.add(pair);
        }
    }

    /**
     * Reads the character next to a finder pattern as eight element widths and turns them into a
     * value and a checksum portion; outside characters span 16 modules and inside ones 15. Any
     * width set that cannot be corrected into a valid odd/even split throws NotFoundException.
     */
    public final DataCharacter decodeDataCharacter(BitArray row, SegmentKey pattern, boolean outsideChar) throws NotFoundException {
        int[] counters = this.binCounts;
        Arrays.fill(counters, 0);
        int[] cuts = pattern.cuts;
        // Outside characters are read backwards from the pattern's first cut, and inside ones
        // forward from its second cut.
        if (outsideChar) {
            OneDReader.recordPatternInReverse(cuts[0], row, counters);
        } else {
            OneDReader.recordPattern(cuts[1], row, counters);

            // Inner characters are read right to left
            int last = counters.length - 1;
            for (int first = 0; first < last; ++first, --last) {
                int swap = counters[first];
                counters[first] = counters[last];
                counters[last] = swap;
            }
        }

        int numModules;
        if (outsideChar) {
            numModules = 16;
        } else {
            numModules = 15;
        }

        // Module width is the total pixel width divided by the module count. For example, 48
        // pixels over 16 modules gives 3.0, so a 7-pixel element becomes 2.33, rounds to 2 and
        // leaves a remainder of 0.33.
        float elementWidth = (float) UiHelper.sum(counters) / numModules;
        float[] evenRemainders = this.binScores;
        float[] oddRemainders = this.pairScores;
        int[] evenCounts = this.binIndexes;
        int[] oddCounts = this.pairIndexes;

        for (int i = 0; i < counters.length; ++i) {
            float value = counters[i] / elementWidth;
            // Rounded counts are clamped to 1..8, so every element is at least one module wide.
            int count = (int) (0.5F + value);
            if (count < 1) {
                count = 1;
            } else if (count > 8) {
                count = 8;
            }

            // Even positions are the odd elements and odd positions the even elements, so each
            // pair of counters fills one slot of the half-length arrays.
            int offset = i / 2;
            if ((i & 1) == 0) {
                oddCounts[offset] = count;
                oddRemainders[offset] = value - count;
            } else {
                evenCounts[offset] = count;
                evenRemainders[offset] = value - count;
            }
        }

        int oddSum = UiHelper.sum(oddCounts);
        int evenSum = UiHelper.sum(evenCounts);
        boolean incrementOdd = false;
        boolean decrementOdd = false;
        boolean incrementEven = false;
        boolean decrementEven = false;
        // Sums already outside the allowed range for this kind of character are flagged before the
        // total and parity are checked.
        if (outsideChar) {
            if (oddSum > 12) {
                decrementOdd = true;
            } else if (oddSum < 4) {
                incrementOdd = true;
            }

            if (evenSum > 12) {
                decrementEven = true;
            } else if (evenSum < 4) {
                incrementEven = true;
            }
        } else {
            if (oddSum > 11) {
                decrementOdd = true;
            } else if (oddSum < 5) {
                incrementOdd = true;
            }

            if (evenSum > 10) {
                decrementEven = true;
            } else if (evenSum < 4) {
                incrementEven = true;
            }
        }

        // Correct the rounded widths so that module total and parity fit the character
        int mismatch = oddSum + evenSum - numModules;
        // An outside character needs an even odd-sum, and an inside one needs an odd odd-sum; the
        // even-sum must always be even.
        boolean oddParityBad = (oddSum & 1) == (outsideChar ? 1 : 0);
        boolean evenParityBad = (evenSum & 1) == 1;

        // The rounded total may be off by at most one module. A mismatch of -1 adds a module on
        // the side whose parity is wrong, +1 removes one, and 0 with both parities wrong moves a
        // module from the larger side to the smaller. For example, an outside character with
        // oddSum 9 and evenSum 8 has mismatch 1 and bad odd parity, so one odd module is removed,
        // giving 8 + 8 = 16.
        if (mismatch != -1) {
            if (mismatch != 0) {
                if (mismatch != 1) {
                    throw NotFoundException.getInstance();
                }

                if (oddParityBad) {
                    if (evenParityBad) {
                        throw NotFoundException.getInstance();
                    }

                    decrementOdd = true;
                } else {
                    if (!evenParityBad) {
                        throw NotFoundException.getInstance();
                    }

                    decrementEven = true;
                }
            } else if (oddParityBad) {
                if (!evenParityBad) {
                    throw NotFoundException.getInstance();
                }

                if (oddSum < evenSum) {
                    incrementOdd = true;
                    decrementEven = true;
                } else {
                    decrementOdd = true;
                    incrementEven = true;
                }
            } else if (evenParityBad) {
                throw NotFoundException.getInstance();
            }
        } else if (oddParityBad) {
            if (evenParityBad) {
                throw NotFoundException.getInstance();
            }

            incrementOdd = true;
        } else {
            if (!evenParityBad) {
                throw NotFoundException.getInstance();
            }

            incrementEven = true;
        }

        // Asking for both an increase and a decrease on the same side is contradictory, so
        // decoding gives up; otherwise the helper picks the element to change by its rounding
        // remainder.
        if (incrementOdd) {
            if (decrementOdd) {
                throw NotFoundException.getInstance();
            }

            HistogramCounter.incrementHighest(oddCounts, oddRemainders);
        }

        if (decrementOdd) {
            HistogramCounter.decrementLowest(oddCounts, oddRemainders);
        }

        if (incrementEven) {
            if (decrementEven) {
                throw NotFoundException.getInstance();
            }

            HistogramCounter.incrementHighest(evenCounts, evenRemainders);
        }

        if (decrementEven) {
            HistogramCounter.decrementLowest(evenCounts, evenRemainders);
        }

        int oddChecksumPortion = 0;
        int oddTotal = 0;

        // Builds a base-9 number from the counts, with the last element as the most significant
        // digit. The totals are summed again because the adjustments above may have changed them.
        for (int i = oddCounts.length - 1; i >= 0; --i) {
            int count = oddCounts[i];
            oddChecksumPortion = oddChecksumPortion * 9 + count;
            oddTotal += count;
        }

        int evenChecksumPortion = 0;
        int evenTotal = 0;

        for (int i = evenCounts.length - 1; i >= 0; --i) {
            int count = evenCounts[i];
            evenChecksumPortion = evenChecksumPortion * 9 + count;
            evenTotal += count;
        }

        // In the checksum contribution, the even part weighs three times the odd part.
        int checksumPortion = evenChecksumPortion * 3 + oddChecksumPortion;
        if (outsideChar) {
            if ((oddTotal & 1) != 0 || oddTotal > 12 || oddTotal < 4) {
                throw NotFoundException.getInstance();
            }

            // Here oddTotal can only be 4, 6, 8, 10 or 12, giving groups 4 down to 0. For example,
            // oddTotal 8 gives group 2: odd elements are at most 4 modules wide, even ones at most
            // 5, and value = oddValue * 34 + evenValue + 961.
            int group = (12 - oddTotal) / 2;
            int oddWidest = ODD_WIDTHS_SUBSET[group];
            int oddValue = UiHelper.patternValue(oddCounts, oddWidest, false);
            int evenValue = UiHelper.patternValue(evenCounts, 9 - oddWidest, true);
            int evenSubsetTotal = OUTER_WIDTHS[group];
            int groupOffset = TOTAL_OFFSETS[group];
            return new DataCharacter(oddValue * evenSubsetTotal + evenValue + groupOffset, checksumPortion);
        }

        if ((evenTotal & 1) != 0 || evenTotal > 10 || evenTotal < 4) {
            throw NotFoundException.getInstance();
        }

        // Inside characters are grouped by evenTotal instead: 4, 6, 8 or 10 give groups 3 down to
        // 0. Here the even value is the one multiplied by the table width.
        int group = (10 - evenTotal) / 2;
        int oddWidest = EVEN_WIDTHS_SUBSET[group];
        int oddValue = UiHelper.patternValue(oddCounts, oddWidest, true);
        int evenValue = UiHelper.patternValue(evenCounts, 9 - oddWidest, false);
        int oddSubsetTotal = INNER_WIDTHS_EVEN[group];
        int groupOffset = EVEN_OFFSETS[group];
        return new DataCharacter(evenValue * oddSubsetTotal + oddValue + groupOffset, checksumPortion);
    }

    @Override
    public final DecodeResult decodeRow(int rowNumber, BitArray row, Map hints) throws NotFoundException {
        MarkedPoint leftPair = this.buildPair(row, false, rowNumber, hints);
        ArrayList leftPairs = this.leftPairs;
        addOrIncrement(leftPairs, leftPair);
        // The right half is searched on the reversed row so that the same left-to-right scan finds
        // it; reversing again restores the caller's row.
        row.reverse();
        MarkedPoint rightPair = this.buildPair(row, true, rowNumber, hints);
        ArrayList rightPairs = this.rightPairs;
        addOrIncrement(rightPairs, rightPair);
        row.reverse();
        Iterator leftIterator = leftPairs.iterator();

        while (leftIterator.hasNext()) {
            MarkedPoint left = (MarkedPoint) leftIterator.next();
            // Only pairs whose index is above 1 are tried. Each repeat raises index through
            // addOrIncrement, so both halves must have been read again on some row before a result
            // is returned.
            if (left.index > 1) {
                Iterator rightIterator = rightPairs.iterator();

                while (rightIterator.hasNext()) {
                    MarkedPoint right = (MarkedPoint) rightIterator.next();
                    if (right.index > 1) {
                        // The pair checksums must match the two finder values. The left checksum
                        // plus 16 times the right checksum, mod 79, has to equal 9 * left id +
                        // right id, lowered by one past 8 and again past 72. For ids 8 and 1 the
                        // target is 73, which drops to 72 and then to 71.
                        int checkValue = (right.checksumPortion * 16 + left.checksumPortion) % 79;
                        int targetCheckValue = left.marker.id * 9 + right.marker.id;
                        if (targetCheckValue > 72) {
                            --targetCheckValue;
                        }

                        if (targetCheckValue > 8) {
                            --targetCheckValue;
                        }

                        if (checkValue == targetCheckValue) {
                            // The two pair values combine into one number that is zero-padded to
                            // 13 digits; an 11-digit result, for example, gets two leading zeros.
                            String digits = String.valueOf(left.value * 4537077L + right.value);
                            StringBuilder builder = new StringBuilder(14);
                            for (int padding = 13 - digits.length(); padding > 0; --padding) {
                                builder.append('0');
                            }

                            builder.append(digits);
                            int checkSum = 0;

                            // Digits at even positions count three times in the sum. The check
                            // digit brings the sum up to a multiple of ten, so a sum of 57 gives
                            // 3, and a sum of 60 gives 0 rather than 10.
                            for (int i = 0; i < 13; ++i) {
                                int digit = builder.charAt(i) - 48;
                                if ((i & 1) == 0) {
                                    digit *= 3;
                                }

                                checkSum += digit;
                            }

                            int checkDigit = 10 - checkSum % 10;
                            if (checkDigit == 10) {
                                checkDigit = 0;
                            }

                            builder.append(checkDigit);
                            String text = builder.toString();
                            // The result points are the two points of each finder pattern, with
                            // the left finder first.
                            FloatPoint[] points = new FloatPoint[]{left.marker.points[0], left.marker.points[1], right.marker.points[0], right.marker.points[1]};
                            DecodeResult result = new DecodeResult(text, null, points, BarcodeFormat.RSS_14);
                            result.putResultMetadata(ResultMetadataKey.SYMBOLOGY_IDENTIFIER, "]e0");
                            return result;
                        }
                    }
                }
            }
        }

        // This is reached when no qualifying left and right pair agree; the stored pairs remain
        // for later rows.
        throw NotFoundException.getInstance();
    }

    @Override
    public final void reset() {
        // Drops every stored half, so the next row starts without earlier sightings.
        this.leftPairs.clear();
        this.rightPairs.clear();
    }

    /**
     * Runs the finder search, the finder match and both character decodes for one side of the row.
     * It folds the outside and inside characters into one pair value (outside * 1597 + inside) and
     * one checksum (outside + 4 * inside). Any NotFoundException yields null, which addOrIncrement
     * skips.
     */
    public final MarkedPoint buildPair(BitArray row, boolean right, int rowNumber, Map hints) {
        try {
            int[] startEnd = this.findFinderPattern(row, right);
            SegmentKey pattern = this.parseFinderPattern(row, rowNumber, right, startEnd);
            if (hints != null) {
                // The callback entry from the hints, if present, goes to CharsetMode.requireNull
                // once a finder has matched.
                CharsetMode.requireNull(hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK));
            }

            DataCharacter outside = this.decodeDataCharacter(row, pattern, true);
            DataCharacter inside = this.decodeDataCharacter(row, pattern, false);
            return new MarkedPoint(outside.value * 1597 + inside.value, outside.checksumPortion + inside.checksumPortion * 4, pattern);
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Scans for four consecutive elements that pass HistogramCounter.isBalanced and returns the
     * pixel range [start, end) they cover. The left search starts on a dark module; the right
     * search, run on the reversed row, starts on a light one.
     */
    public final int[] findFinderPattern(BitArray row, boolean rightFinderPattern) throws NotFoundException {
        int[] counters = this.pairCounts;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int width = row.size;
        int rowOffset = 0;
        boolean isWhite = false;

        // Skip ahead to the first module of the colour the pattern starts with
        for (; rowOffset < width; ++rowOffset) {
            isWhite = !row.get(rowOffset);
            if (rightFinderPattern == isWhite) {
                break;
            }
        }

        int counterPosition = 0;
        int patternStart = rowOffset;

        for (; rowOffset < width; ++rowOffset) {
            // isWhite is false while a dark element is being counted, so this test stays true as
            // long as the colour does not change.
            if (row.get(rowOffset) != isWhite) {
                ++counters[counterPosition];
            } else {
                if (counterPosition == 3) {
                    // Once four elements are counted, a window that is not balanced slides on by
                    // two elements. The start moves past the first two, the last two become the
                    // first two, and counting resumes in the third slot. For example, widths
                    // 3,1,1,3 starting at 10 move the start to 14 and keep 1,3.
                    if (HistogramCounter.isBalanced(counters)) {
                        return new int[]{patternStart, rowOffset};
                    }

                    patternStart += counters[0] + counters[1];
                    counters[0] = counters[2];
                    counters[1] = counters[3];
                    counters[2] = 0;
                    counters[3] = 0;
                    --counterPosition;
                } else {
                    ++counterPosition;
                }

                // The new element begins with the module that ended the previous one, and the
                // expected colour flips.
                counters[counterPosition] = 1;
                isWhite ^= true;
            }
        }

        throw NotFoundException.getInstance();
    }

    /**
     * Measures the element just before the found range and shifts the counters so that it becomes
     * the first of four widths. It then picks the first FINDER_PATTERNS entry whose variance is
     * below 0.2. The returned SegmentKey keeps the row-local cut range and, for the right side, a
     * range mirrored back into unreversed row coordinates.
     */
    public final SegmentKey parseFinderPattern(BitArray row, int rowNumber, boolean right, int[] startEnd) throws NotFoundException {
        boolean firstIsBlack = row.get(startEnd[0]);

        int firstElementStart;
        // Walks left across the preceding element, whose modules differ in colour from the
        // pattern's first module; stopping at index 0 covers a pattern that sits at the row's
        // edge.
        for (firstElementStart = startEnd[0] - 1; firstElementStart >= 0 && firstIsBlack != row.get(firstElementStart); --firstElementStart) {
        }

        int start = firstElementStart + 1;
        int firstCounter = startEnd[0] - start;
        int[] counters = this.pairCounts;
        // The shift drops the last counted width, so the four widths compared are the preceding
        // element plus the first three found by findFinderPattern.
        System.arraycopy(counters, 0, counters, 1, counters.length - 1);
        counters[0] = firstCounter;
        int[][] patterns = FINDER_PATTERNS;

        for (int value = 0; value < 9; ++value) {
            if (OneDReader.patternMatchVariance(counters, patterns[value], 0.45F) < 0.2F) {
                int end = startEnd[1];
                int resultEnd;
                int resultStart;
                // Mirrors positions back for the reversed row: in a row of 100 modules, start 10
                // and end 30 become 89 and 69.
                if (right) {
                    int last = row.size - 1;
                    resultEnd = last - end;
                    resultStart = last - start;
                } else {
                    resultEnd = end;
                    resultStart = start;
                }

                return new SegmentKey(value, new int[]{start, end}, resultStart, resultEnd, rowNumber);
            }
        }

        throw NotFoundException.getInstance();
    }
}
