package unnamed;

import java.util.TreeMap;

public class RecentTimestamps {
    private static volatile RecentTimestamps instance;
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
     * Remembers the key's launch time; a launch counts as new when the key was not launched within
     * the last minute. The times stay, as the latest launch of each key.
     *
     * @param key the key to use
     * @return true if new, otherwise false
     */
    public final boolean markIfAbsent(String key) {
        long timeMillis = System.currentTimeMillis();
        Long timestamp = timestamps.get(key);
        // The age must exceed 60000 ms; exactly 60000 is kept.
        if (timestamp == null || timeMillis - timestamp > 60 * 1000) {
            timestamps.put(key, timeMillis);
            return true;
        } else {
            return false;
        }
    }
}
