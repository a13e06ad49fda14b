package app.ui;

import java.util.Map;

public interface Handler2 {
  AttributeBag execute(BaseRequest request, Map state) throws NotFoundException, CachedException, PreallocatedException;

  void reset();
}
