/*
 * Decoder contract: decode a BinaryBitmap with a hint map, and reset state.
 */
package app.ui;

import java.util.Map;

public interface Validator {
    DecodeResult decode(BinaryBitmap image, Map hints) throws NotFoundException, PreallocatedException, CachedException;

    void reset();
}
