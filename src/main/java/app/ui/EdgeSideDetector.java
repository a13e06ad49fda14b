package app.ui;

public final class EdgeSideDetector extends BinaryBitmap {

    public final boolean isLeft;

    public EdgeSideDetector(BoundingBox edgeImage, boolean isLeft) {
        super(edgeImage);
        this.isLeft = isLeft;
    }

    public final SymbolRow scanPattern() {
        SymbolRow[] lineCountRows = (SymbolRow[])this.data;
        ModeCounter bars = new ModeCounter();
        ModeCounter modeCounter = new ModeCounter();
        ModeCounter barSizes = new ModeCounter();
        ModeCounter spaceCounter = new ModeCounter();

        for (SymbolRow lineCount : lineCountRows) {
            if (lineCount != null) {
                lineCount.computeKey();

                int count = lineCount.period % 30;
                int key = lineCount.key;
                if (!this.isLeft) {
                    // right side
                    key += 2;
                }
                
                switch (key % 3) {
                    case 0:
                        modeCounter.increment((count * 3) + 1);
                        break;
                    case 1:
                        spaceCounter.increment(count / 3);
                        barSizes.increment(count % 3);
                        break;
                    case 2:
                        bars.increment(count + 1);
                        break;
                }

            }
        }
        if (bars.mostFrequent().length == 0 || modeCounter.mostFrequent().length == 0 || barSizes.mostFrequent().length == 0 || spaceCounter.mostFrequent().length == 0 || bars.mostFrequent()[0] < 1 || (modeCounter.mostFrequent()[0] + barSizes.mostFrequent()[0] < 3) || modeCounter.mostFrequent()[0] + barSizes.mostFrequent()[0] > 90) {
            return null;
        }
        SymbolRow res = new SymbolRow(bars.mostFrequent()[0], modeCounter.mostFrequent()[0], barSizes.mostFrequent()[0], spaceCounter.mostFrequent()[0], 0);
        removeInconsistent(lineCountRows, res);
        return res;
    }

    public final void removeInconsistent(SymbolRow[] lineCountRows, SymbolRow expectedStop) {
        for (int i = 0; i < lineCountRows.length; i++) {
            if (lineCountRows[i] != null) {
                int count = lineCountRows[i].period % 30;
                int key = lineCountRows[i].key;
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
                            if (count / 3 != expectedStop.step || count % 3 != expectedStop.period) {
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

    public final String toString() {
        return "IsLeft: " + this.isLeft + "\n" + super.toString();
    }
}
