/*
 * Reads a MaxiCode by treating the whole set-pixel region of the binarized image as the symbol. It
 * finds the bounding box of every black pixel, samples that box onto a 30 by 33 module grid with
 * odd rows offset half a module, and passes the grid to the shared rsDecoder. The decoded text,
 * raw bytes, corrected-error count and, when present, the error-correction level go into an
 * AttributeBag with no result points. No per-image state is kept, so reset has nothing to clear.
 */
package app.ui;

import java.util.Map;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeDecoder implements BarcodeReader {

  public static final FloatPoint[] NO_POINTS = new FloatPoint[0];

  public final Decoder rsDecoder = new Decoder(1);

  @Override
  public void reset() {
    // do nothing
  }

  @Override
  public AttributeBag execute(BinaryBitmap image, Map hints)
      throws NotFoundException, CachedException, PreallocatedException {
    BitMatrix matrix = image.getBlackMatrix();

    // Bounding box of all set bits, scanned 32 bits at a time
    int minX = matrix.width;
    int minY = matrix.height;
    int maxX = -1;
    int maxY = -1;
    for (int y = 0; y < matrix.height; y++) {
      for (int x32 = 0; x32 < matrix.rowSize; x32++) {
        int theBits = matrix.bits[matrix.rowSize * y + x32];
        if (theBits != 0) {
          if (y < minY) {
            minY = y;
          }
          if (y > maxY) {
            maxY = y;
          }
          int xStart = x32 * 32;
          if (xStart < minX) {
            int bit;
            // Shifting left by 31 - bit keeps only bits 0..bit, so the loop stops at the lowest
            // set bit; it ends because theBits is nonzero here.
            for (bit = 0; theBits << (31 - bit) == 0; bit++) {}
            if (xStart + bit < minX) {
              minX = xStart + bit;
            }
          }
          if (xStart + 31 > maxX) {
            int bit;
            // Unsigned shift finds the highest set bit the same way, e.g. 0x00000100 stops at bit
            // 8.
            for (bit = 31; theBits >>> bit == 0; bit--) {}
            if (xStart + bit > maxX) {
              maxX = xStart + bit;
            }
          }
        }
      }
    }
    int[] enclosingRectangle;
    if (maxX >= minX && maxY >= minY) {
      enclosingRectangle = new int[] {minX, minY, maxX - minX + 1, maxY - minY + 1};
    } else {
      enclosingRectangle = null;
    }
    if (enclosingRectangle == null) {
      throw NotFoundException.getInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];
    // Sample a 30x33 grid; odd rows are shifted by half a module
    BitMatrix bits = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      int iy = top + Math.min((y * height + height / 2) / 33, height - 1);
      for (int x = 0; x < 30; x++) {
        // Centre of module x: with width 60, x = 1 on an even row gives (60 + 30) / 30 = 3, and an
        // odd row adds 30 to give 4; min keeps it inside the box.
        int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / 30, width - 1);
        if (matrix.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }

    DecoderResult decoderResult = rsDecoder.decode(bits, hints);
    AttributeBag result = new AttributeBag(decoderResult.text, decoderResult.rawBytes, NO_POINTS, BarcodeFormat.MAXICODE);
    result.setAttribute(BarcodeMetadataType.ERRORS_CORRECTED, decoderResult.errorsCorrected);
    String ecLevel = decoderResult.ecLevel;
    if (ecLevel != null) {
      result.setAttribute(BarcodeMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

}
