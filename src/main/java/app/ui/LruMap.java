package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

// An access-ordered map that drops its least recently used entry past 4 entries (mode 0) or 3 (other modes).
public final class LruMap extends LinkedHashMap {

    public final int limitMode;

    public LruMap(int capacity, int mode) {
        super(capacity, 0.75f, true);
        this.limitMode = mode;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        switch (limitMode) {
            case 0:
                return size() > 4;
            default:
                return size() > 3;
        }
    }
}
