/*
 * Names each download thread after the manager's TAG plus a shared, increasing counter.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

final class DownloadThreadFactory implements ThreadFactory {
    /**
     * The download manager.
     */
    final DownloadManager manager;

    DownloadThreadFactory(DownloadManager downloadManager) {
        manager = downloadManager;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // The counter starts at 0, giving DownloadManager#0, DownloadManager#1, and so on.
        thread.setName(DownloadManager.TAG + "#" + manager.threadCounter.getAndAdd(1));

        return thread;
    }
}
