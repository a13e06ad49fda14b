/*
 * Decodes a sampled bit matrix with one ZXing decoder, created once by kind. ChecksumException and
 * FormatException are turned into this package's exceptions.
 */
package app.ui;

import java.util.Map;

/**
 * Decodes a sampled symbol matrix with the ZXing core this engine was built from: kind 0 Data Matrix, kind 1 MaxiCode.
 */
public final class Decoder {
    public final int kind;
    public final Object engine;

    public Decoder(int kind) {
        this.kind = kind;
        // Any kind other than 0 gets the MaxiCode decoder.
        this.engine = kind == 0 ? new com.google.zxing.datamatrix.decoder.Decoder() : new com.google.zxing.maxicode.decoder.Decoder();
    }

    /**
     * No hints are passed.
     */
    public DecoderResult decodeMatrix(BitMatrix bits) throws PreallocatedException, CachedException {
        return decode(bits, null);
    }

    public DecoderResult decode(BitMatrix bits, Map hints) throws PreallocatedException, CachedException {
        try {
            // Only the MaxiCode path passes hints on; Data Matrix decoding ignores them.
            if (kind == 0) {
                return new DecoderResult(((com.google.zxing.datamatrix.decoder.Decoder) engine).decode(bits.toEngine()));
            }
            return new DecoderResult(((com.google.zxing.maxicode.decoder.Decoder) engine).decode(bits.toEngine(),
                    Code128Reader.toEngineHints(hints)));
        } catch (com.google.zxing.ChecksumException e) {
            throw PreallocatedException.obtain();
        } catch (com.google.zxing.FormatException e) {
            throw CachedException.getInstance();
        }
    }
}
