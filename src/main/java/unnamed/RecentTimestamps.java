package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RecentTimestamps {
    private static RecentTimestamps instance;
    public TreeMap<String, Long> timestamps = new TreeMap<String, Long>();

    public static RecentTimestamps getInstance() {
        if (instance == null) {
            synchronized (RecentTimestamps.class) {
                if (instance == null) {
                    instance = new RecentTimestamps();
                }
            }
        }
        return instance;
    }

    private RecentTimestamps() {
        // private constructor
    }

    /**
     * @param key the key to use
     * @return true if new, otherwise false
     */
    public final boolean markIfAbsent(String key) {
        // Expiry runs on every call, so a key counts as new again once its mark is over a minute
        // old.
        long timeMillis = System.currentTimeMillis();
        evictExpired(timeMillis);
        Long timestamp = timestamps.get(key);
        if (timestamp == null) {
            timestamps.put(key, timeMillis);
            return true;
        } else {
            return false;
        }
    }

    // evict entries older than a minute
    private void evictExpired(long current) {
        Iterator<Map.Entry<String, Long>> iterator = timestamps.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            new StringBuilder().append(entry.getKey()).append("---").append(entry.getValue());
            Long value = entry.getValue();
            // The age must exceed 60000 ms; exactly 60000 is kept. A null timestamp counts as 0,
            // so that entry is evicted.
            if (current - (value != null ? value.longValue() : 0) > 60 * 1000) {
                iterator.remove();
            }
        }
    }
}
