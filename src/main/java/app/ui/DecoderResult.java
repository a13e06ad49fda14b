package app.ui;

import java.util.List;

/**
 * What a 2D decoder read from a sampled matrix: text, raw bytes, byte segments, EC level, errors corrected.
 */
public final class DecoderResult {
    public final String text;
    public final byte[] rawBytes;
    public final List<byte[]> byteSegments;
    public final String ecLevel;
    public final int errorsCorrected;
    public final int symbologyModifier;

    public DecoderResult(com.google.zxing.common.DecoderResult decoded) {
        this.text = decoded.getText();
        this.rawBytes = decoded.getRawBytes();
        this.byteSegments = decoded.getByteSegments();
        this.ecLevel = decoded.getECLevel();
        this.errorsCorrected = decoded.getErrorsCorrected() == null ? 0 : decoded.getErrorsCorrected();
        this.symbologyModifier = decoded.getSymbologyModifier();
    }
}
