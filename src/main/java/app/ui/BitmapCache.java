/*
 * An LRU bitmap cache whose maximum size, passed to the constructor, is measured in kilobytes of
 * pixel data rather than entry count.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    // Size in kilobytes, at least 1 per entry.
    @Override
    public final int sizeOf(Object key, Object value) {
        String str = (String) key;
        Bitmap bitmap = (Bitmap) value;
        // Integer division rounds down, so a 500-byte bitmap gives 0 and is counted as 1.
        return Math.max(1, bitmap.getByteCount() / 1024);
    }
}
