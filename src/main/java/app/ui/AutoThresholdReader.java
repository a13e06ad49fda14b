package app.ui;

public final class AutoThresholdReader extends BaseController {

  public static final byte[] emptyBytes = new byte[0];

  private static final int LUMINANCE_BITS = 5;
  private static final int LUMINANCE_SHIFT = 8 - LUMINANCE_BITS;
  private static final int LUMINANCE_BUCKETS = 1 << LUMINANCE_BITS;

  public final int[] histogram;
  public byte[] buffer;
  public lIOl decoder;

  public AutoThresholdReader(CroppedBitImage image) {
    super(image);
    this.buffer = emptyBytes;
    this.histogram = new int[LUMINANCE_BUCKETS];
  }

  public static int estimateThreshold(int[] histogram) throws IIIo {
    int histogramLength = histogram.length;
    int firstPeak = 0;
    int firstPeakSize = 0;
    int maxCount = 0;
    for (int x = 0; x < histogramLength; x++) {
      if (histogram[x] > firstPeakSize) {
        firstPeak = x;
        firstPeakSize = histogram[x];
      }
      if (histogram[x] > maxCount) {
        maxCount = histogram[x];
      }
    }

    int secondPeak = 0;
    int secondPeakScore = 0;
    for (int x = 0; x < histogramLength; x++) {
      int distance = x - firstPeak;
      int score = histogram[x] * distance * distance;
      if (score > secondPeakScore) {
        secondPeak = x;
        secondPeakScore = score;
      }
    }

    if (firstPeak > secondPeak) {
      int temp = firstPeak;
      firstPeak = secondPeak;
      secondPeak = temp;
    }

    // Reject when the two peaks lie within 1/16 of the buckets of each other
    if (secondPeak - firstPeak <= histogramLength / 16) {
      throw IIIo.do__2();
    }

    // Find a valley between them that is low and closer to the white peak
    int bestValley = secondPeak - 1;
    int bestValleyScore = -1;
    for (int x = secondPeak - 1; x > firstPeak; x--) {
      int fromFirst = x - firstPeak;
      int score = fromFirst * fromFirst * (secondPeak - x) * (maxCount - histogram[x]);
      if (score > bestValleyScore) {
        bestValley = x;
        bestValleyScore = score;
      }
    }

    return bestValley << LUMINANCE_SHIFT;
  }
}
