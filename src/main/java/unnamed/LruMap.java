package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A LinkedHashMap that keeps at most its initial capacity of entries, dropping the eldest. */
public final class LruMap extends LinkedHashMap<Object, Object> {
    private final int maxSize;

    public LruMap(int maxSize, float loadFactor, boolean accessOrder, int mode) {
        super(maxSize, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > maxSize;
    }
}
