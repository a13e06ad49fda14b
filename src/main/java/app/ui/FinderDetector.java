/*
 * Confirms pattern candidates found on horizontal scans of a BitMatrix: processCandidate
 * re-measures a three-run horizontal sighting vertically through its center and stores those that
 * pass in possibleCenters. A candidate is returned, averaged with the stored one, only when a
 * later sighting lands near an earlier one of similar module size; a first sighting is stored and
 * yields null.
 */
package app.ui;

import java.util.ArrayList;

public final class FinderDetector {
    public final int regionHeight;
    public final float moduleSize;
    public final int regionX;
    public final int regionWidth;
    public final ArrayList possibleCenters;
    public final BitMatrix bitMatrix;
    public final int regionY;
    public final int[] stateCounts;

    public FinderDetector(BitMatrix bitMatrix, int regionX, int regionY, int regionWidth, int regionHeight, float moduleSize) {
        this.bitMatrix = bitMatrix;
        this.possibleCenters = new ArrayList(5);
        this.regionX = regionX;
        this.regionY = regionY;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
        this.moduleSize = moduleSize;
        this.stateCounts = new int[3];
    }

    /**
     * Each count must lie strictly within half a module of moduleSize; with moduleSize 4 that
     * allows only 3, 4 or 5 pixels.
     */
    public final boolean isConsistentRatio(int[] counts) {
        float moduleSize = this.moduleSize;
        float maxVariance = moduleSize / 2.0f;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(moduleSize - ((float) counts[i])) >= maxVariance) {
                return false;
            }
        }
        return true;
    }

    // Cross-checks the candidate vertically at its horizontal center and merges it with a nearby known center.
    public final EstimatedPoint processCandidate(int row, int endX, int[] counts) {
        int total = counts[0] + counts[1] + counts[2];
        // Center of the middle run: endX 20 with counts {4,4,4} gives 20 - 4 - 2 = 14.
        float centerX = endX - counts[2] - counts[1] / 2.0f;
        int column = (int) centerX;
        // Any vertical run longer than twice the horizontal middle run rejects the candidate.
        int maxCount = counts[1] * 2;
        BitMatrix bitMatrix = this.bitMatrix;
        int maxRow = bitMatrix.height;
        int[] stateCounts = this.stateCounts;
        stateCounts[0] = 0;
        stateCounts[1] = 0;
        stateCounts[2] = 0;
        int up;
        // Walks upward from the scan row itself over set bits; the downward walk starts at row + 1
        // so that pixel is counted once.
        for (up = row; up >= 0 && bitMatrix.get(column, up); up--) {
            if (stateCounts[1] > maxCount) {
                break;
            }
            stateCounts[1]++;
        }
        float centerY = Float.NaN;
        // Hitting the top edge inside the middle run rejects the candidate.
        if (up >= 0 && stateCounts[1] <= maxCount) {
            for (; up >= 0 && !bitMatrix.get(column, up); up--) {
                if (stateCounts[0] > maxCount) {
                    break;
                }
                stateCounts[0]++;
            }
            if (stateCounts[0] <= maxCount) {
                int down;
                for (down = row + 1; down < maxRow && bitMatrix.get(column, down); down++) {
                    if (stateCounts[1] > maxCount) {
                        break;
                    }
                    stateCounts[1]++;
                }
                // Likewise the middle run must end before the bottom edge.
                if (down != maxRow && stateCounts[1] <= maxCount) {
                    for (; down < maxRow && !bitMatrix.get(column, down); down++) {
                        if (stateCounts[2] > maxCount) {
                            break;
                        }
                        stateCounts[2]++;
                    }
                    int bottomCount = stateCounts[2];
                    // The vertical total must be within 40% of the horizontal one: with total 12,
                    // a difference of at most 4 passes, since 4 * 5 = 20 < 24.
                    if (bottomCount <= maxCount && Math.abs(stateCounts[0] + stateCounts[1] + bottomCount - total) * 5 < total * 2 && isConsistentRatio(stateCounts)) {
                        // Measured back from where the lower unset run ended, mirroring centerX.
                        centerY = down - stateCounts[2] - stateCounts[1] / 2.0f;
                    }
                }
            }
        }
        if (!Float.isNaN(centerY)) {
            float estimatedModuleSize = ((float) ((counts[0] + counts[1]) + counts[2])) / 3.0f;
            ArrayList possibleCenters = this.possibleCenters;
            for (EstimatedPoint candidate : (ArrayList<EstimatedPoint>) possibleCenters) {
                if (Math.abs(centerY - candidate.posY) <= estimatedModuleSize) {
                    float candidateX = candidate.posX;
                    if (Math.abs(centerX - candidateX) <= estimatedModuleSize) {
                        float candidateSize = candidate.estimatedModuleSize;
                        float abs = Math.abs(estimatedModuleSize - candidateSize);
                        // Sizes match when they differ by at most one pixel or by at most the
                        // stored candidate's size; otherwise the search goes on.
                        if (!(abs <= 1.0f) && !(abs <= candidateSize)) {
                            continue;
                        }
                        return new EstimatedPoint((candidateX + centerX) / 2.0f, (candidate.posY + centerY) / 2.0f, (candidateSize + estimatedModuleSize) / 2.0f);
                    }
                }
            }
            possibleCenters.add(new EstimatedPoint(centerX, centerY, estimatedModuleSize));
        }
        return null;
    }
}
