package kd.bos.serializer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most maxSize entries and drops the least recently used one when full. get, put and
 * clear are synchronized, since the checks run from several threads at once.
 */
public final class LRUCacheMap<K, V> {

    private final Map<K, V> map;

    public LRUCacheMap(int maxSize) {
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized void clear() {
        map.clear();
    }
}
