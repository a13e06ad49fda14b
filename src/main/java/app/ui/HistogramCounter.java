/*
 * Static helpers check and adjust small count arrays, and each instance carries fixed scratch
 * arrays of counts, scores and indexes for subclasses. isBalanced tests a four-count histogram,
 * while decrementLowest and incrementHighest move one count by one using a parallel score array.
 */
package app.ui;

public abstract class HistogramCounter extends OneDReader {
    public final int[] pairCounts = new int[4];
    public final int[] binCounts = new int[8];
    public final float[] pairScores = new float[4];
    public final float[] binScores = new float[4];
    public final int[] pairIndexes = new int[binCounts.length / 2];
    public final int[] binIndexes = new int[binCounts.length / 2];

    /**
     * Accepts only when the first pair makes up roughly 79 to 89 percent of the first four counts
     * and the largest count is under ten times the smallest; for {5, 5, 1, 1} the ratio is 10/12 ≈
     * 0.83 and 5 < 10, so it returns true.
     */
    public static boolean isBalanced(int[] counts) {
        int firstPair = counts[0] + counts[1];
        // If the four counts sum to zero the float division gives NaN or an infinity, the range
        // test fails and the method returns false.
        float ratio = (float) firstPair / (counts[2] + (firstPair + counts[3]));
        if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
            int max = Integer.MIN_VALUE;
            int min = Integer.MAX_VALUE;
            for (int count : counts) {
                if (count > max) {
                    max = count;
                }
                if (count < min) {
                    min = count;
                }
            }
            return max < min * 10;
        }
        return false;
    }

    public static void decrementLowest(int[] counts, float[] scores) {
        int index = 0;
        // Only a strictly lower score moves the index, so ties keep the earliest slot; scores
        // {0.2, 0.1, 0.1} decrement counts[1]. Scores must be at least as long as counts.
        float lowest = scores[0];
        for (int j = 1; j < counts.length; j++) {
            float score = scores[j];
            if (score < lowest) {
                lowest = score;
                index = j;
            }
        }
        counts[index] = counts[index] - 1;
    }

    public static void incrementHighest(int[] counts, float[] scores) {
        int index = 0;
        // Same tie rule as decrementLowest: the first highest score wins.
        float highest = scores[0];
        for (int j = 1; j < counts.length; j++) {
            float score = scores[j];
            if (score > highest) {
                highest = score;
                index = j;
            }
        }
        counts[index] = counts[index] + 1;
    }
}
