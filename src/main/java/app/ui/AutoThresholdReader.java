package app.ui;

public final class AutoThresholdReader extends BaseController {

  public static final byte[] emptyBytes = new byte[0];

  private static final int LUMINANCE_BITS = 5;
  private static final int LUMINANCE_SHIFT = 8 - LUMINANCE_BITS;
  private static final int LUMINANCE_BUCKETS = 1 << LUMINANCE_BITS;

  public final int[] histogram;
  public byte[] buffer;
  public BitMatrix decoder;

  public AutoThresholdReader(CroppedBitImage image) {
    super(image);
    this.buffer = emptyBytes;
    this.histogram = new int[LUMINANCE_BUCKETS];
  }

  public static int estimateThreshold(int[] histogram) throws NotFoundException {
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
      throw NotFoundException.getInstance();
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

  @Override
  public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
    int width = presenter.width;
    if (row == null || row.size < width) {
      row = new BitArray(width);
    } else {
      java.util.Arrays.fill(row.bits, 0);
    }
    initArrays(width);
    byte[] luminances = presenter.getRow(y, buffer);
    for (int x = 0; x < width; x++) {
      histogram[(luminances[x] & 0xff) >> LUMINANCE_SHIFT]++;
    }
    int blackPoint = estimateThreshold(histogram);
    if (width < 3) {
      for (int x = 0; x < width; x++) {
        if ((luminances[x] & 0xff) < blackPoint) {
          row.set(x);
        }
      }
    } else {
      int left = luminances[0] & 0xff;
      int center = luminances[1] & 0xff;
      for (int x = 1; x < width - 1; x++) {
        int right = luminances[x + 1] & 0xff;
        // -1 4 -1 box filter with a weight of 2
        if (((center * 4) - left - right) / 2 < blackPoint) {
          row.set(x);
        }
        left = center;
        center = right;
      }
    }
    return row;
  }

  @Override
  public BitMatrix getBlackMatrix() throws NotFoundException {
    int width = presenter.width;
    int height = presenter.height;
    BitMatrix matrix = new BitMatrix(width, height);
    // The threshold comes from four sampled rows; the whole image is read only once it is found
    initArrays(width);
    for (int y = 1; y < 5; y++) {
      byte[] luminances = presenter.getRow(height * y / 5, buffer);
      int right = (width * 4) / 5;
      for (int x = width / 5; x < right; x++) {
        histogram[(luminances[x] & 0xff) >> LUMINANCE_SHIFT]++;
      }
    }
    int blackPoint = estimateThreshold(histogram);
    byte[] luminances = presenter.getMatrix();
    for (int y = 0; y < height; y++) {
      int offset = y * width;
      for (int x = 0; x < width; x++) {
        if ((luminances[offset + x] & 0xff) < blackPoint) {
          matrix.set(x, y);
        }
      }
    }
    return matrix;
  }

  private void initArrays(int luminanceSize) {
    if (buffer.length < luminanceSize) {
      buffer = new byte[luminanceSize];
    }
    java.util.Arrays.fill(histogram, 0);
  }
}
