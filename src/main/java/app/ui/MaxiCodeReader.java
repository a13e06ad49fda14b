/*
 * Reads a MaxiCode symbol in three steps. It finds the bounding box of all black pixels, resamples
 * that box onto a fixed 30 by 33 module grid and hands the grid to a Decoder. The result carries
 * the decoded text and raw bytes, an empty point array and the corrected-error count, plus the
 * error-correction level when the decoder reports one. reset does nothing, so between scans an
 * instance keeps only its decoder.
 */
package app.ui;

import java.util.Map;

public final class MaxiCodeReader implements Validator {
    public static final FloatPoint[] cache = new FloatPoint[0];

    public final Decoder decoder = new Decoder(1);

    @Override
    public void reset() {
    }

    @Override
    public DecodeResult decode(BinaryBitmap binaryBitmap, Map map) throws NotFoundException, PreallocatedException, CachedException {
        final BitMatrix bMatrix = binaryBitmap.getBlackMatrix();
        int width = bMatrix.width;
        int height = bMatrix.height;
        int leftB = width;
        int topB = height;
        int rightB = -1;
        int bottomB = -1;
        // Bounding box of all set bits
        for (int y = 0; y < height; y++)
            for (int x = 0; x < bMatrix.rowSize; x++) {
                // Each int holds 32 pixels of one row. Word x covers columns x*32 to x*32+31, with
                // bit k being column x*32+k.
                int bits = bMatrix.bits[bMatrix.rowSize * y + x];
                if (bits != 0) {
                    if (y < topB)
                        topB = y;
                    if (y > bottomB)
                        bottomB = y;
                    int offset = x * 32;
                    if (offset < leftB) {
                        int n;
                        // Counts trailing zeros to find the lowest set bit; bits is nonzero, so
                        // the loop ends. For word 3 with value 0b1000, n = 3, giving column 99.
                        for (n = 0; bits << 31 - n == 0; n++) {
                        }
                        if (n + offset < leftB) {
                            leftB = n + offset;
                        }
                    }
                    // Skipped when even bit 31 of this word could not push the right edge further.
                    if (offset + 31 > rightB) {
                        int n;
                        // Scans down from bit 31 to the highest set bit.
                        for (n = 31; bits >>> n == 0; n--) {
                        }
                        if (offset + n > rightB) {
                            rightB = offset + n;
                        }
                    }
                }
            }
        // The array is null only when no bit was set, because the bounds then keep their starting
        // values.
        int[] bs = rightB >= leftB && bottomB >= topB ? new int[]{
                leftB,
                topB,
                rightB - leftB + 1,
                bottomB - topB + 1
        } : null;
        if (bs == null)
            throw NotFoundException.getInstance();
        int left = bs[0];
        int top = bs[1];
        int sampleWidth = bs[2];
        int sampleHeight = bs[3];
        final int MATRIX_WIDTH = 30;
        final int MATRIX_HEIGHT = 33;
        BitMatrix matrix = new BitMatrix(MATRIX_WIDTH, MATRIX_HEIGHT);
        for (int y = 0; y < MATRIX_HEIGHT; y++) {
            // Samples each row at the centre of its band, clamped to the last pixel row. With
            // sampleHeight 99, row 0 reads top + 49/33 = top + 1.
            int iy = top + Math.min((y * sampleHeight + sampleHeight / 2) / MATRIX_HEIGHT, sampleHeight - 1);
            for (int x = 0; x < MATRIX_WIDTH; x++) {
                // Odd rows shift half a cell to the right. With sampleWidth 90, column 0 reads
                // left + 45/30 = left + 1 on even rows and left + 90/30 = left + 3 on odd rows.
                int ix = left + Math.min((x * sampleWidth + sampleWidth / 2 + (y
                        & 1)
                        * sampleWidth / 2) / MATRIX_WIDTH, sampleWidth - 1);
                if (bMatrix.get(ix, iy)) {
                    matrix.set(x, y);
                }
            }
        }

        var decoderResult = decoder.decode(matrix, map);
        DecodeResult result = new DecodeResult(decoderResult.text, decoderResult.rawBytes, cache, BarcodeFormat.MAXICODE);
        result.putResultMetadata(ResultMetadataKey.ERRORS_CORRECTED, decoderResult.errorsCorrected);

        String ec = decoderResult.ecLevel;
        if (ec != null)
            result.putResultMetadata(ResultMetadataKey.ERROR_CORRECTION_LEVEL, ec);
        return result;
    }
}
