/*
 * Job that prepares the lock-screen image list and the next page URL before a server fetch. The
 * URL is formatted with the server id of the last item in serverImages, or 0 when the list is
 * empty. On its first run it records IMAGE_QUERYED and seeds the default rows; on the manager's
 * first load it reloads the list from the database and rebuilds the URL, since the last item may
 * have changed.
 */
package unnamed;

import com.albelio.launcher.wallpaper.ImageItem;

public final class LoadPageTask extends Job {
    final WallpaperImageManager manager;
    final boolean queried;

    public LoadPageTask(WallpaperImageManager manager, boolean queried) {
        super();
        this.manager = manager;
        this.queried = queried;
    }

    @Override
    public final void run() {
        int length = this.manager.serverImages.size();
        long lastId = length == 0 ? 0L : this.manager.serverImages.get(length - 1).getServerId();
        this.manager.pageUrl = String.format(ApiConfig.getEndpoint(1010), 0, lastId, 20);

        if (!this.queried) {
            PrefsWriter.saveBoolean("IMAGE_QUERYED", true, false);
            this.manager.insertDefaultImages();
        }

        if (!this.manager.initialLoaded) {
            this.manager.initialLoaded = true;
            this.manager.serverImages.clear();
            // The list is replaced by database rows ordered by TYPE.
            this.manager.serverImages.addAll(this.manager.dbHelper.queryImagesByUsage(ImageItem.USAGE_LOCKSCREEN));
            WallpaperImageManager.postRefreshEvent();

            length = this.manager.serverImages.size();
            lastId = length == 0 ? 0L : manager.serverImages.get(length - 1).getServerId();
            this.manager.pageUrl = String.format(ApiConfig.getEndpoint(1010), 0, lastId, 20);
        }
    }
}
