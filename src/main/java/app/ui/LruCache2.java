package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache2 extends LinkedHashMap {

    public final int limitMode;

    public LruCache2(int capacity, int mode) {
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
