package app.ui;

import java.util.Map;

// Reads a barcode from an image (MaxiCodeDecoder, CodeReader), its result an AttributeBag; the other readers implement Validator.
public interface BarcodeReader {
  AttributeBag execute(BinaryBitmap request, Map state) throws NotFoundException, CachedException, PreallocatedException;

  void reset();
}
