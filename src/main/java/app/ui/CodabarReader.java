package app.ui;

import java.util.Arrays;
import java.util.Map;

public final class CodabarReader extends OneDReader {

  public static final char[] ALPHABET =
          "0123456789-$:/.+ABCD".toCharArray();

  public static final char[] STARTEND_ENCODING =
          {'A', 'B', 'C', 'D'};


  public static final int[] CHARACTER_ENCODINGS = {
      0x003, 0x006, 0x009, 0x060, 0x012, 0x042, 0x021, 0x024, 0x030, 0x048,
      0x00C, 0x018, 0x045, 0x051, 0x054, 0x015, 0x01A, 0x029, 0x00B, 0x00E
    };


  private static final float MAX_ACCEPTABLE = 2.0f;

  public final StringBuilder resultBuilder = new StringBuilder(20);
  public int[] counters = new int[80];
  public int counterCount = 0;

  @Override
  public final DecodeResult decodeRow(int rowNumber, BitArray row, Map hints)
      throws NotFoundException {
    Arrays.fill(counters, 0);
    counterCount = 0;
    setCounters(row);
    int startOffset = findStartPattern();
    resultBuilder.setLength(0);
    int nextStart = startOffset;
    do {
      int charOffset = toNarrowWidePattern(nextStart);
      if (charOffset == -1) {
        throw NotFoundException.getInstance();
      }

      resultBuilder.append((char) charOffset);
      nextStart += 8;

      if (resultBuilder.length() > 1 &&
          containsChar(STARTEND_ENCODING, ALPHABET[charOffset])) {
        break;
      }
    } while (nextStart < counterCount);
    int trailingWhitespace = counters[nextStart - 1];
    int lastPatternSize = 0;
    for (int i = -8; i < -1; i++) {
      lastPatternSize += counters[nextStart + i];
    }
    if (nextStart < counterCount && trailingWhitespace < lastPatternSize / 2) {
      throw NotFoundException.getInstance();
    }
    validatePattern(startOffset);

    for (int i = 0; i < resultBuilder.length(); i++) {
      resultBuilder.setCharAt(i, ALPHABET[resultBuilder.charAt(i)]);
    }
    if (!containsChar(STARTEND_ENCODING, resultBuilder.charAt(0))) {
      throw NotFoundException.getInstance();
    }
    if (!containsChar(STARTEND_ENCODING, resultBuilder.charAt(resultBuilder.length() - 1))) {
      throw NotFoundException.getInstance();
    }

    if (resultBuilder.length() <= 3) {
      throw NotFoundException.getInstance();
    }
    
    boolean runTogether = hints != null && hints.containsKey(DecodeHint.RETURN_CODABAR_START_END);
    if (!runTogether) {
      resultBuilder.deleteCharAt(resultBuilder.length() - 1);
      resultBuilder.deleteCharAt(0);
    }

    int runningCount = 0;
    for (int i = 0; i < startOffset; i++) {
      runningCount += counters[i];
    }
    float left = runningCount;
    for (int i = startOffset; i < nextStart - 1; i++) {
      runningCount += counters[i];
    }

    float right = runningCount;

    String resultString = resultBuilder.toString();

    FloatPoint left_point = new FloatPoint(left, rowNumber);
    FloatPoint right_point = new FloatPoint(right, rowNumber);
    DecodeResult result = new DecodeResult(resultString,
        null, new FloatPoint[]{left_point, right_point}, BarcodeFormat.CODABAR);
    result.putResultMetadata(ResultMetadataKey.SYMBOLOGY_IDENTIFIER, "");
    return result;
  }

  // Records the run lengths of alternating white and black modules in the row
  private void setCounters(BitArray row) throws NotFoundException {
    int i = row.getNextUnset(0);
    int end = row.size;
    if (i >= end) {
      throw NotFoundException.getInstance();
    }
    boolean isWhite = true;
    int count = 0;
    for (; i < end; i++) {
      if (row.get(i) != isWhite) {
        count++;
      } else {
        counterAppend(count);
        count = 1;
        isWhite = !isWhite;
      }
    }
    counterAppend(count);
  }

  private void counterAppend(int e) {
    counters[counterCount] = e;
    counterCount++;
    if (counterCount >= counters.length) {
      int[] temp = new int[counterCount * 2];
      System.arraycopy(counters, 0, temp, 0, counterCount);
      counters = temp;
    }
  }

  public static boolean containsChar(char[] charSet, char value) {
    if (charSet != null) {
      for (char compare : charSet) {
        if (compare == value) {
          return true;
        }
      }
    }
    return false;
  }

  private int findStartPattern() throws NotFoundException {
    for (int i = 1; i < counterCount; i += 2) {
      int charOffset = toNarrowWidePattern(i);
      if (charOffset != -1 && containsChar(STARTEND_ENCODING, ALPHABET[charOffset])) {

        int patternSize = 0;
        for (int j = i; j < i + 7; j++) {
          patternSize += counters[j];
        }
        if (i == 1 || counters[i-1] >= patternSize / 2) {
          return i;
        }
      }
    }
    throw NotFoundException.getInstance();
  }
  
  public final int toNarrowWidePattern(int position) {
    int end = position + 7;
    if (end >= counterCount) {
      return -1;
    }

    int[] theCounters = counters;

    int maxBar = 0;
    int minBar = Integer.MAX_VALUE;
    for (int j = position; j < end; j += 2) {
      int currentCounter = theCounters[j];
      if (currentCounter < minBar) {
        minBar = currentCounter;
      }
      if (currentCounter > maxBar) {
        maxBar = currentCounter;
      }
    }
    int thresholdBar = (minBar + maxBar) / 2;
    
    int maxSpace = 0;
    int minSpace = Integer.MAX_VALUE;
    for (int j = position + 1; j < end; j += 2) {
      int currentCounter = theCounters[j];
      if (currentCounter < minSpace) {
        minSpace = currentCounter;
      }
      if (currentCounter > maxSpace) {
        maxSpace = currentCounter;
      }
    }
    int thresholdSpace = (minSpace + maxSpace) / 2;
    
    
    int bitmask = 1 << 7;
    int pattern = 0;
    for (int i = 0; i < 7; i++) {
      int threshold = (i & 1) == 0 ? thresholdBar : thresholdSpace;
      bitmask >>= 1;
      if (theCounters[position + i] > threshold) {
        pattern |= bitmask;
      }
    }
    
    for (int i = 0; i < CHARACTER_ENCODINGS.length; i++) {
      if (CHARACTER_ENCODINGS[i] == pattern) {
        return i;
      }
    }
    return -1;
  }
  
  private void validatePattern(int start) throws NotFoundException {
    
    int[] sizes = {0, 0, 0, 0};
    int[] counts = {0, 0, 0, 0};
    int end = resultBuilder.length() - 1;
    
    
    int pos = start;
    for (int i = 0; i <= end; i++) {
      int pattern = CHARACTER_ENCODINGS[resultBuilder.charAt(i)];
      for (int j = 6; j >= 0; j--) {
        int category = (j & 1) + (pattern & 1) * 2;
        sizes[category] += counters[pos + j];
        counts[category]++;
        pattern >>= 1;
      }
      pos += 8;
    }

    float[] maxes = new float[4];
    float[] mins = new float[4];
    
    
    for (int i = 0; i < 2; i++) {
      mins[i] = 0.0f;  
      mins[i + 2]  = ((float) sizes[i] / counts[i] +
                      (float) sizes[i + 2] / counts[i + 2]) / 2.0f;
      maxes[i] = mins[i + 2];
      maxes[i + 2] = (sizes[i + 2] * MAX_ACCEPTABLE + 1.5f) /
                      counts[i + 2];
    }

    pos = start;
    for (int i = 0; i <= end; i++) {
      int pattern = CHARACTER_ENCODINGS[resultBuilder.charAt(i)];
      for (int j = 6; j >= 0; j--) {
        int category = (j & 1) + (pattern & 1) * 2;
        float size = counters[pos + j];
        if (size < mins[category] || size > maxes[category]) {
          throw NotFoundException.getInstance();
        }
        pattern >>= 1;
      }
      pos += 8;
    }
  }
}
