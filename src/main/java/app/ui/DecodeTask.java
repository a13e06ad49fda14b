/*
 * Decodes one camera preview frame off the main thread. It rotates the frame a quarter turn,
 * passes part of it to the activity's shared reader, and posts the decoded text to the main
 * handler.
 */
package app.ui;

import com.alnoren.checker.feature.scanner.ScannerActivity;

// Decodes a camera frame and posts the decoded text back through the activity's handler.
public final class DecodeTask implements Runnable {

    public final ScannerActivity activity;
    public final byte[] frameData;
    public final int width;
    public final int height;

    public DecodeTask(ScannerActivity activity, byte[] data, int width, int height) {
        this.activity = activity;
        this.frameData = data;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        byte[] data = this.frameData;
        int width = this.width;
        int height = this.height;
        ScannerActivity activity = this.activity;
        MultiFormatReader decoder = activity.decodeLock.reader;
        String text = null;
        try {
            // Each source pixel at (row, col) moves to (col, height-1-row). For a 4x2 frame, pixel
            // (0,0) lands at index 1.
            byte[] rotated = new byte[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int newRow = col;
                    int newCol = (height - row) - 1;
                    rotated[newCol + (newRow * height)] = data[(row * width) + col];
                }
            }
            // For a 640-wide frame these are 160 and 320.
            int centerSize = width / 4;
            int offset = width / 2;
            FrameLuminanceSource source =
                    new FrameLuminanceSource(rotated, height, width, centerSize, height, offset);
            AutoThresholdReader binarizedBitmap = new AutoThresholdReader(source);
            BinaryBitmap request = new BinaryBitmap(binarizedBitmap);
            if (decoder.mChunk == null) {
                decoder.setHints(null);
            }
            DecodeResult result = decoder.decodeInternal(request);
            text = result.text;
        } catch (Exception e) {
        } finally {
            // The reader is shared by every frame, so it is reset even when decoding throws.
            decoder.reset();
        }
        // The result is posted even when decoding failed, with text still null.
        activity.mainHandler.post(new FoundImeisTask(activity, text, 15));
    }
}
