/*
 * Derives one summary SymbolRow from the rows held in the inherited data array, then prunes that
 * array to match it. scanPattern computes each row's key and reduces its period modulo 30. It
 * casts one vote into one of four VoteCounters, chosen by key modulo 3, with the key offset by 2
 * on the right side. It rejects implausible winners and builds the result. removeInconsistent then
 * nulls, in place, every row whose values disagree with that result, so later users of data see
 * only the agreeing rows.
 */
package app.ui;

public final class EdgeSideDetector extends BinaryBitmap {

    public final boolean isLeft;

    public EdgeSideDetector(BoundingBox edgeImage, boolean isLeft) {
        super(edgeImage);
        this.isLeft = isLeft;
    }

    public final SymbolRow scanPattern() {
        SymbolRow[] lineCountRows = (SymbolRow[])this.data;
        VoteCounter bars = new VoteCounter();
        VoteCounter modeCounter = new VoteCounter();
        VoteCounter barSizes = new VoteCounter();
        VoteCounter spaceCounter = new VoteCounter();

        for (SymbolRow lineCount : lineCountRows) {
            if (lineCount != null) {
                // Sets the row's key; removeInconsistent reads keys without recomputing them, so
                // it relies on this call having happened first.
                lineCount.computeKey();

                // Example: period 47 gives count 17. On the left with key 4, key % 3 = 1 votes 5
                // for spacing and 2 for bar sizes. On the right, key 6 gives 0 and votes 17 * 3 +
                // 1 = 52.
                int count = lineCount.period % 30;
                int key = lineCount.key;
                if (!this.isLeft) {
                    // right side
                    key += 2;
                }
                
                switch (key % 3) {
                    case 0:
                        modeCounter.vote((count * 3) + 1);
                        break;
                    case 1:
                        spaceCounter.vote(count / 3);
                        barSizes.vote(count % 3);
                        break;
                    case 2:
                        bars.vote(count + 1);
                        break;
                }

            }
        }
        // Returns null if any counter has no winning value, the bar winner is below 1, or the mode
        // plus bar-size winners fall outside 3 to 90.
        if (bars.getWinningValues().length == 0 || modeCounter.getWinningValues().length == 0 || barSizes.getWinningValues().length == 0 || spaceCounter.getWinningValues().length == 0 || bars.getWinningValues()[0] < 1 || (modeCounter.getWinningValues()[0] + barSizes.getWinningValues()[0] < 3) || modeCounter.getWinningValues()[0] + barSizes.getWinningValues()[0] > 90) {
            return null;
        }
        SymbolRow res = new SymbolRow(bars.getWinningValues()[0], modeCounter.getWinningValues()[0], barSizes.getWinningValues()[0], spaceCounter.getWinningValues()[0], 0);
        removeInconsistent(lineCountRows, res);
        return res;
    }

    public final void removeInconsistent(SymbolRow[] lineCountRows, SymbolRow expectedStop) {
        for (int i = 0; i < lineCountRows.length; i++) {
            if (lineCountRows[i] != null) {
                int count = lineCountRows[i].period % 30;
                int key = lineCountRows[i].key;
                // The key limit is checked before the right-side offset of 2 is added, so it
                // compares the unadjusted key.
                if (key > expectedStop.key) {
                    lineCountRows[i] = null;
                } else {
                    if (!isLeft) {
                        key += 2;
                    }
                    switch (key % 3) {
                        case 0:
                            if ((count * 3) + 1 != expectedStop.phase) {
                                lineCountRows[i] = null;
                            }
                            break;
                        case 1:
                            // A case-1 row must match both its quotient and its remainder by 3
                            // against the expected values.
                            if (count / 3 != expectedStop.span || count % 3 != expectedStop.period) {
                                lineCountRows[i] = null;
                            }
                            break;
                        case 2:
                            if (count + 1 != expectedStop.base) {
                                lineCountRows[i] = null;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Prefixes the inherited text with a line showing which side this detector scans.
     */
    public final String toString() {
        return "IsLeft: " + this.isLeft + "\n" + super.toString();
    }
}
