package app.ui;

/**
 * A two-dimensional array of bits, 32 to an int, rows of rowSize ints; bit set = black.
 */
public final class BitMatrix {
    public final int width;
    public final int height;
    public final int rowSize;
    public final int[] bits;

    public BitMatrix(int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Both dimensions must be greater than 0");
        }
        this.width = width;
        this.height = height;
        this.rowSize = (width + 31) / 32;
        this.bits = new int[rowSize * height];
    }

    public boolean get(int x, int y) {
        return ((bits[y * rowSize + (x / 32)] >>> (x & 0x1f)) & 1) != 0;
    }

    public void set(int x, int y) {
        bits[y * rowSize + (x / 32)] |= 1 << (x & 0x1f);
    }

    public void flip(int x, int y) {
        bits[y * rowSize + (x / 32)] ^= 1 << (x & 0x1f);
    }

    // {x, y} of the first set bit, or null when none is set
    public int[] getTopLeft() {
        int offset = 0;
        while (offset < bits.length && bits[offset] == 0) {
            offset++;
        }
        if (offset == bits.length) {
            return null;
        }
        int bit = 0;
        while ((bits[offset] << (31 - bit)) == 0) {
            bit++;
        }
        return new int[]{(offset % rowSize) * 32 + bit, offset / rowSize};
    }

    // {x, y} of the last set bit, or null when none is set
    public int[] getBottomRight() {
        int offset = bits.length - 1;
        while (offset >= 0 && bits[offset] == 0) {
            offset--;
        }
        if (offset < 0) {
            return null;
        }
        int bit = 31;
        while ((bits[offset] >>> bit) == 0) {
            bit--;
        }
        return new int[]{(offset % rowSize) * 32 + bit, offset / rowSize};
    }

    // Copies to and from the ZXing core's matrix (same 32-bit row layout)
    public com.google.zxing.common.BitMatrix toEngine() {
        com.google.zxing.common.BitMatrix engineBits = new com.google.zxing.common.BitMatrix(width, height);
        com.google.zxing.common.BitArray row = new com.google.zxing.common.BitArray(width);
        for (int y = 0; y < height; y++) {
            System.arraycopy(bits, y * rowSize, row.getBitArray(), 0, rowSize);
            engineBits.setRow(y, row);
        }
        return engineBits;
    }

    public static BitMatrix fromEngine(com.google.zxing.common.BitMatrix engineBits) {
        BitMatrix matrix = new BitMatrix(engineBits.getWidth(), engineBits.getHeight());
        com.google.zxing.common.BitArray row = new com.google.zxing.common.BitArray(matrix.width);
        for (int y = 0; y < matrix.height; y++) {
            System.arraycopy(engineBits.getRow(y, row).getBitArray(), 0, matrix.bits, y * matrix.rowSize, matrix.rowSize);
        }
        return matrix;
    }
}
