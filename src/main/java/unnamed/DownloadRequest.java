/*
 * Holds one download's target, owning item, callback and byte counts as plain mutable fields,
 * which the download code reads and updates as it works.
 */
package unnamed;

/**
 * One download for DownloadManager: the url, the file it goes to (a cache file named after the
 * url when null), the item it is for, and the bytes done and in all.
 */
public final class DownloadRequest {
    public final String url;
    public String filePath;
    public Object item;
    /**
     * Package-private, so only classes in this package can set the callback.
     */
    DownloadCallback listener;
    public int progress;
    public int total;

    public DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }
}
