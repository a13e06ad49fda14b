/*
 * Finds and decodes a Code 39 symbol in one row of pixels. decodeRow slides a nine-run window
 * along the row until computeNarrowPattern classifies it as the asterisk pattern with white space
 * before it. It then reads nine-run groups through recordPattern and patternToChar until another
 * asterisk appears. Finally it checks the space after the stop pattern and, if configured, the
 * check character, and returns the text with the centres of both asterisk patterns. The counters
 * and resultBuilder fields are reused by every call, so one instance decodes one row at a time.
 */
package app.ui;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>Decodes Code 39 barcodes in a row.</p>
 *
 */
public final class Code39Reader extends OneDReader {

  /**
   * A character's position in this string is its value for the modulo-43 check, and also its index
   * into CHARACTER_ENCODINGS.
   */
  private static final String ALPHABET =
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
  /**
   * Each entry is a nine-bit wide/narrow mask in the bit order computeNarrowPattern produces;
   * patternToChar matches it against the character at the same index in ALPHABET.
   */
  public static final int[] CHARACTER_ENCODINGS = {
      0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064,
      0x109, 0x049, 0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C,
      0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016,
      0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x0A8,
      0x0A2, 0x08A, 0x02A
    };
  /**
   * Compared with computeNarrowPattern's output both to find the start pattern and to stop reading
   * characters.
   */
  private static final int ASTERISK_ENCODING = 148;

  public final boolean usingCheckDigit;
  public final StringBuilder resultBuilder;
  /**
   * Widths of the nine runs of the current character, reused as scratch space by each decodeRow
   * call.
   */
  public final int[] counters;

  /**
   * Creates a reader that can be configured to check the last character as a check digit.
   *
   * @param usingCheckDigit whether the last character is verified and removed as a check digit
   */
  public Code39Reader(boolean usingCheckDigit) {
    this.usingCheckDigit = usingCheckDigit;
    resultBuilder = new StringBuilder(20);
    counters = new int[9];
  }

  /**
   * Raises a narrow threshold to each next larger width until at most three runs exceed it.
   * Exactly three wide runs, none of them at least half their summed width, give a mask with the
   * first run as the highest bit; anything else gives -1. Example: {1,1,3,1,3,1,1,3,1} gives wide
   * indices 2, 4 and 7 and mask 64+16+2 = 82.
   */
  public static int computeNarrowPattern(int[] counters) {
    int numCounters = counters.length;
    int maxNarrowCounter = 0;
    int wideCounters;
    do {
      int minCounter = Integer.MAX_VALUE;
      for (int counter : counters) {
        if (counter < minCounter && counter > maxNarrowCounter) {
          minCounter = counter;
        }
      }
      maxNarrowCounter = minCounter;
      wideCounters = 0;
      int totalWideCountersWidth = 0;
      int pattern = 0;
      for (int i = 0; i < numCounters; i++) {
        int counter = counters[i];
        if (counter > maxNarrowCounter) {
          pattern |= 1 << (numCounters - 1 - i);
          wideCounters++;
          totalWideCountersWidth += counter;
        }
      }
      if (wideCounters == 3) {
        for (int i = 0; i < numCounters && wideCounters > 0; i++) {
          int counter = counters[i];
          if (counter > maxNarrowCounter) {
            wideCounters--;
            if ((counter * 2) >= totalWideCountersWidth) {
              return -1;
            }
          }
        }
        return pattern;
      }
    } while (wideCounters > 3);
    return -1;
  }

  @Override
  public final DecodeResult decodeRow(int rowNumber, BitArray row, Map hints)
      throws NotFoundException, PreallocatedException {

    int[] counters = this.counters;
    Arrays.fill(counters, 0);
    StringBuilder result = resultBuilder;
    result.setLength(0);

    // Look for the start asterisk
    int width = row.size;
    int rowOffset = row.getNextSet(0);
    int numCounters = counters.length;
    int patternStart = rowOffset;
    boolean isWhite = false;
    int counterPosition = 0;
    for (int i = rowOffset; i < width; i++) {
      if (row.get(i) != isWhite) {
        counters[counterPosition]++;
      } else {
        if (counterPosition == numCounters - 1) {
          // The start pattern must be preceded by enough white space
          if (computeNarrowPattern(counters) == ASTERISK_ENCODING
              && row.isRange(Math.max(0, patternStart - (i - patternStart) / 2), patternStart)) {
            int[] start = {patternStart, i};
            // Read off white space
            int nextStart = row.getNextSet(start[1]);

            char decodedChar;
            int lastStart;
            do {
              recordPattern(nextStart, row, counters);
              int pattern = computeNarrowPattern(counters);
              if (pattern < 0) {
                throw NotFoundException.getInstance();
              }
              decodedChar = patternToChar(pattern);
              result.append(decodedChar);
              lastStart = nextStart;
              for (int counter : counters) {
                nextStart += counter;
              }
              // Read off white space
              nextStart = row.getNextSet(nextStart);
            } while (decodedChar != '*');

            result.setLength(result.length() - 1); // remove asterisk

            // Look for whitespace after pattern:
            int lastPatternSize = 0;
            for (int counter : counters) {
              lastPatternSize += counter;
            }
            int whiteSpaceAfterEnd = nextStart - lastStart - lastPatternSize;
            // Unless no bar follows, the white after the stop pattern must be at least half its
            // width; for example, a 14-unit pattern needs 7 or more units of white.
            if (nextStart != row.size && (whiteSpaceAfterEnd * 2 < lastPatternSize)) {
              throw NotFoundException.getInstance();
            }

            if (usingCheckDigit) {
              int max = result.length() - 1;
              int total = 0;
              for (int j = 0; j < max; j++) {
                total += ALPHABET.indexOf(result.charAt(j));
              }
              // The check character is the sum of the preceding characters' ALPHABET positions
              // modulo 43; for example, "AB" (10+11 = 21) needs 'L'.
              if (result.charAt(max) != ALPHABET.charAt(total % 43)) {
                throw PreallocatedException.obtain();
              }
              result.setLength(max);
            }

            if (result.length() == 0) {
              // Almost surely a false positive
              throw NotFoundException.getInstance();
            }

            String resultString = result.toString();
            // The result points are the midpoints of the start and stop patterns on this row.
            float left = (float) (start[1] + start[0]) / 2.0f;
            float right = lastStart + lastPatternSize / 2.0f;
            FloatPoint[] resultPoints = new FloatPoint[] {
                new FloatPoint(left, (float) rowNumber),
                new FloatPoint(right, (float) rowNumber),
            };

            DecodeResult rawResult = new DecodeResult(resultString, null, resultPoints, BarcodeFormat.CODE_39);
            rawResult.putResultMetadata(ResultMetadataKey.SYMBOLOGY_IDENTIFIER, "");
            return rawResult;
          }
          // Drops the first bar and space from the window so it still starts on a bar, and moves
          // the pattern start past them.
          patternStart += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
          counters[counterPosition - 1] = 0;
          counters[counterPosition] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        counters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    throw NotFoundException.getInstance();
  }

  private static char patternToChar(int pattern) throws NotFoundException {
    for (int i = 0; i < 43; i++) {
      if (CHARACTER_ENCODINGS[i] == pattern) {
        return ALPHABET.charAt(i);
      }
    }
    if (pattern == ASTERISK_ENCODING) {
      return '*';
    }
    throw NotFoundException.getInstance();
  }

}
