/*
 * Decodes hex strings through one shared HexCodec and turns any failure into a HexException that
 * keeps the original exception in underlyingCause.
 */
package app.ui;

public abstract class HexUtils {
    public static final HexCodec decoder = new HexCodec(12);

    public static byte[] decodeHex(String s) {
        try {
            // The full string length is passed so the whole input is decoded; a null string fails
            // here and is wrapped like any other error.
            return decoder.decode(s.length(), s);
        } catch (Exception e) {
            HexException failure = new HexException("exception decoding Hex string: " + e.getMessage());
            failure.underlyingCause = e;
            throw failure;
        }
    }
}
