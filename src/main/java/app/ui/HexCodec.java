package app.ui;

/**
 * Decodes Hex-encoded byte sequences.
 */
public abstract class HexCodec {
  public static final BaseRequest decoder = new BaseRequest(10);

  public static byte[] decode(String string) {
    try {
      return decoder.decodeBytes(string.length(), string);
    } catch (Exception iae) {
      DecoderException pe = new DecoderException("exception decoding Hex string: " + iae.getMessage());
      pe.cause = iae;
      throw pe;
    }
  }
}
