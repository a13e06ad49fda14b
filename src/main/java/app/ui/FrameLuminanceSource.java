/*
 * Exposes the luminance bytes of a camera frame as single rows or a whole matrix for barcode
 * decoding, without converting the image. The crop always starts at column 0 and at row top. Both
 * methods read from the same frame array.
 */
package app.ui;

/**
 * Luminance of a camera frame's Y plane, cropped to a full-width band starting at row top.
 */
public final class FrameLuminanceSource extends CroppedBitImage {
    public final byte[] yuvData;
    public final int dataWidth;
    public final int dataHeight;
    public final int top;

    public FrameLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int top, int width, int height) {
        super(width, height);
        // The crop must fit inside the frame: width may be at most dataWidth, and rows top through
        // top+height-1 must lie inside it.
        if (width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.top = top;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= height) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        // A caller's buffer is reused when it is long enough, so the returned array may hold bytes
        // beyond width.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // The row offset is (y + top) * dataWidth; for example, y 5, top 100 and a frame width of
        // 640 start at byte 67200.
        System.arraycopy(yuvData, (y + top) * dataWidth, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // An uncropped frame returns the frame array itself, so the caller shares it rather than
        // getting a copy.
        if (width == dataWidth && top == 0 && height == dataHeight) {
            return yuvData;
        }
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(yuvData, (y + top) * dataWidth, matrix, y * width, width);
        }
        return matrix;
    }
}
