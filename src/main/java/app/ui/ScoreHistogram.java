package app.ui;

/**
 * Holds count and correction buffers and helpers for adjusting and checking
 * module counts.
 */
public abstract class ScoreHistogram extends OneDReader {

  /**
   * Returns {@code true} if the first two counts make up between 19/24 and
   * 25/28 of the total and the largest count is under ten times the smallest.
   */
  public static boolean isBalanced(int[] segments) {
    int totalWeight = segments[0] + segments[1];
    float firstWeight = (float) totalWeight / (totalWeight + segments[2] + segments[3]);
    if (firstWeight >= 19.f / 24 && firstWeight <= 25.f / 28) {
      int minWeight = Integer.MAX_VALUE;
      int maxWeight = Integer.MIN_VALUE;
      for (int addend : segments) {
        if (addend > maxWeight) {
          maxWeight = addend;
        }
        if (addend < minWeight) {
          minWeight = addend;
        }
      }
      return maxWeight < 10 * minWeight;
    }
    return false;
  }

  /**
   * Increments the value whose correction is the largest.
   */
  public static void incrementLargest(int[] values, float[] corrections) {
    int maxPos = 0;
    float maxCorrect = corrections[0];
    for (int ii = 1; ii < values.length; ii++) {
      float current = corrections[ii];
      if (current > maxCorrect) {
        maxPos = ii;
        maxCorrect = current;
      }
    }
    values[maxPos]++;
  }

  /**
   * Decrements the value whose correction is the smallest.
   */
  public static void decrementSmallest(int[] segments, float[] smallestAt) {
    int minPos = 0;
    float minValue = smallestAt[0];

    for (int i = 1; i < segments.length; ++i) {
      if (smallestAt[i] < minValue) {
        minPos = i;
        minValue = smallestAt[i];
      }
    }
    segments[minPos]--;
  }

  public ScoreHistogram() {
    counts = new int[4];
    source = new int[8];
    sources = new float[4];
    dests = new float[4];
    inc = new int[source.length /2];
    dec = new int[source.length / 2];
  }

  public final int[] counts;
  public final int[] source;
  public final float[] sources;
  public final float[] dests;
  public final int[] inc;
  public final int[] dec;
}
