package app.ui;

/**
 * Greyscale luminance values of an image, one byte per pixel, read row by row or whole.
 */
public abstract class CroppedBitImage {
    public final int width;
    public final int height;

    public CroppedBitImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract byte[] getRow(int y, byte[] row);

    public abstract byte[] getMatrix();
}
