package app.ui;

import java.util.Map;

public interface Handler2 {
  AttributeBag execute(BinaryBitmap request, Map state) throws NotFoundException, CachedException, PreallocatedException;

  void reset();
}
