/*
 * Holds a byte buffer with its width and height; the constructor takes data, height and width in
 * that order.
 */
package app.ui;

public final class RawImage {
    public final int width;

    public final int height;

    public final byte[] data;


    public RawImage(byte[] data, int height, int width) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
