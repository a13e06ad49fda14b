/*
 * Decodes one camera frame off the main thread and hands the outcome back to ScannerActivity. The
 * frame's luminance bytes are rotated a quarter turn and wrapped in a FrameLuminanceSource and a
 * BinaryBitmap. That bitmap goes to the activity's shared reader, which is reset afterwards
 * whether or not decoding succeeded. The decoded text, or null on any exception, is then posted to
 * the activity's main handler as an ActionTask with code 18.
 */
package app.ui;

import com.alnoren.checker.feature.scanner.ScannerActivity;

public final class FrameDecodeTask implements Runnable {

    public final ScannerActivity activity;

    /**
     * Raw frame bytes read as one byte per pixel, row-major, width bytes per row; must hold at
     * least frameWidth * frameHeight entries.
     */
    public final byte[] frameData;

    public final int frameWidth;

    public final int frameHeight;

    public FrameDecodeTask(ScannerActivity activity, byte[] data, int width,
                    int height) {
        this.activity = activity;
        this.frameData = data;
        this.frameWidth = width;
        this.frameHeight = height;
    }

    @Override
    public void run() {
        byte[] data = this.frameData;
        int width = frameWidth;
        int height = frameHeight;
        // The reader object is owned by the activity and shared between tasks, so its hints and
        // internal state carry over from one frame to the next unless reset below.
        MultiFormatReader reader = activity.decodeLock.reader;
        int area = width * height;

        String result = null;
        try {
            // rotate the frame by 90 degrees clockwise
            byte[] rotated = new byte[area];
            // Source pixel (x, y) lands at row x, column height - 1 - y of an image that is height
            // bytes wide and width rows tall; e.g. with width 4 and height 2, pixel (0, 0) goes to
            // index 0 * 2 + 2 - 0 - 1 = 1.
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    rotated[x * height + height - y - 1] = data[x + y * width];

            // The rotated buffer is passed with its new dimensions swapped (height as row length,
            // width as row count), followed by three values derived from those dimensions.
            FrameLuminanceSource source = new FrameLuminanceSource(
                    rotated,
                    height,
                    width,
                    width / 4,
                    height,
                    width / 2
            );
            BinaryBitmap bitmap = new BinaryBitmap(new AutoThresholdReader(source));
            // Hints are set once, on the first use of a reader that has none yet, before the first
            // decode call.
            if (reader.hints == null) reader.setHints(null);
            result = reader.decodeInternal(bitmap).text;
        } catch (Exception ignored) {
            // result stays null when decoding fails
        } finally {
            // Runs on success and on failure, so a failed frame cannot leave the shared reader in
            // a partly used state for the next task.
            reader.reset();
        }
        // Always posted, even when result is null, so the activity hears back once per frame task.
        activity.mainHandler.post(
                new ActionTask(
                        activity,
                        result,
                        18
                ));
    }
}
