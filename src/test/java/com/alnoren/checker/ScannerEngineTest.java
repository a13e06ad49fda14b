/*
 * Plain JUnit tests of the embedded barcode engine. portrait draws a code made by ZXing's
 * MultiFormatWriter into a light Y plane, nv21 turns that image into a landscape camera frame for
 * ScannerActivityTest, and decode reads the portrait image through FrameLuminanceSource,
 * AutoThresholdReader and BinaryBitmap with ReaderConfig's reader or one passed in. The tests
 * cover the formats the scanner configures, readers reached when no formats are given, and a blank
 * frame that must throw NotFoundException.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.zxing.MultiFormatWriter;

import java.util.Arrays;

import org.junit.Test;

import app.ui.AutoThresholdReader;
import app.ui.BinaryBitmap;
import app.ui.FrameLuminanceSource;
import app.ui.MultiFormatReader;
import app.ui.NotFoundException;
import app.ui.ReaderConfig;

/** The embedded barcode engine as the scanner wires it: ReaderConfig's reader on the frame band DecodeTask reads. */
public class ScannerEngineTest {
    /**
     * The default 1280 x 720 frame size, used by the short portrait overload and by decode's
     * source.
     */
    static final int W = 1280, H = 720;
    static final String IMEI = "490154203237518";

    /** Portrait Y plane (h wide, w tall, as DecodeTask turns a w x h frame) with the code drawn in the middle. */
    static byte[] portrait(com.google.zxing.BarcodeFormat format, String text, int w, int h) throws Exception {
        // Requests a code h*7/8 wide and w/4 tall, 630 x 320 for 1280 x 720; the writer may return
        // another size, so placement uses the matrix's own width and height.
        com.google.zxing.common.BitMatrix code = new MultiFormatWriter().encode(text, format, h * 7 / 8, w / 4);
        byte[] y = new byte[w * h];
        // Background 0xEE with bars 0x10 gives strong contrast for the thresholding reader.
        Arrays.fill(y, (byte) 0xEE);
        // Centres the code in the h-wide, w-tall image; with a 630 x 320 code that gives left 45
        // and top 480.
        int left = (h - code.getWidth()) / 2, top = (w - code.getHeight()) / 2;
        for (int r = 0; r < code.getHeight(); r++) {
            for (int c = 0; c < code.getWidth(); c++) {
                // Row-major index with stride h, the portrait width.
                if (code.get(c, r)) y[(top + r) * h + left + c] = 0x10;
            }
        }
        return y;
    }

    static byte[] portrait(com.google.zxing.BarcodeFormat format, String text) throws Exception {
        return portrait(format, text, W, H);
    }

    /** The camera's landscape NV21 frame (w x h) whose 90-degree turn is that portrait image. */
    static byte[] nv21(com.google.zxing.BarcodeFormat format, String text, int w, int h) throws Exception {
        byte[] p = portrait(format, text, w, h);
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; the chroma is
        // filled with 0x80, neutral.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, w * h, frame.length, (byte) 0x80);
        for (int row = 0; row < h; row++) {
            // Frame pixel (row, col) takes portrait pixel (col, h-1-row), so turning the frame 90
            // degrees clockwise gives the portrait; frame (0, 0) is the portrait's top-right
            // pixel.
            for (int col = 0; col < w; col++) frame[row * w + col] = p[col * h + (h - 1 - row)];
        }
        return frame;
    }

    static String decode(byte[] portrait) throws Exception {
        return decode(new ReaderConfig().reader, portrait);
    }

    static String decode(MultiFormatReader reader, byte[] portrait) throws Exception {
        // The portrait buffer is 720 wide and 1280 tall, and the code portrait draws sits in rows
        // 480 to 799, in the middle.
        FrameLuminanceSource source = new FrameLuminanceSource(portrait, H, W, W / 4, H, W / 2);
        return reader.decodeInternal(new BinaryBitmap(new AutoThresholdReader(source))).text;
    }

    @Test
    public void decodesCode128AndQrImei() throws Exception {
        assertEquals(IMEI, decode(portrait(com.google.zxing.BarcodeFormat.CODE_128, IMEI)));
        assertEquals(IMEI, decode(portrait(com.google.zxing.BarcodeFormat.QR_CODE, IMEI)));
    }

    @Test
    public void decodesTheOtherWiredFormats() throws Exception {
        assertEquals(IMEI, decode(portrait(com.google.zxing.BarcodeFormat.CODE_39, IMEI)));
        // Codabar needs start and stop characters, here A and B; the decoded text equals the IMEI
        // alone, so they are not part of the result.
        assertEquals(IMEI, decode(portrait(com.google.zxing.BarcodeFormat.CODABAR, "A" + IMEI + "B")));
        // ITF encodes digits in pairs, so an even 14-digit string is used instead of the 15-digit
        // IMEI.
        assertEquals("49015420323751", decode(portrait(com.google.zxing.BarcodeFormat.ITF, "49015420323751")));
    }

    /** Without formats the reader tries every 1D reader, also those whose tables were filled (Code 93, EAN-13). */
    @Test
    public void unwiredReadersDecodeWithTheirTables() throws Exception {
        MultiFormatReader reader = new MultiFormatReader();
        // With null hints no format list narrows the search.
        reader.setHints(null);
        assertEquals(IMEI, decode(reader, portrait(com.google.zxing.BarcodeFormat.CODE_93, IMEI)));
        // Given 12 digits, the EAN-13 writer adds the check digit 4, so the decoded text is 13
        // digits.
        assertEquals("4901542032374", decode(reader, portrait(com.google.zxing.BarcodeFormat.EAN_13, "490154203237")));
    }

    @Test
    public void blankFrameIsNotFound() throws Exception {
        // An all-0xEE frame has no bars; reaching fail() would mean something was decoded from it.
        byte[] blank = new byte[W * H];
        Arrays.fill(blank, (byte) 0xEE);
        try {
            decode(blank);
            fail();
        } catch (NotFoundException expected) {
        }
    }
}
