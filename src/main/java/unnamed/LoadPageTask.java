package unnamed;

/**
 * Sets the page URL for the next server request. On the first run it seeds the default rows and
 * loads the saved list from the database.
 */
public final class LoadPageTask extends Job {
    final WallpaperImageManager manager;
    final boolean queried;

    public LoadPageTask(WallpaperImageManager u, boolean z) {
        super();
        this.manager = u;
        this.queried = z;
    }

    @Override
    public final void run() {
        int subject = 0;
        int length = this.manager.serverImages.size();
        int count = 20;
        int curr_num = 0;
        int count2 = 20;
        // The server id of the last list entry is the paging cursor. An empty list uses 0.
        long last_id = length == 0 ? 0L : this.manager.serverImages.get(length - 1).getServerId();
        this.manager.pageUrl = String.format(ApiConfig.getEndpoint(1010), curr_num, last_id, count);

        if (!this.queried) {
            // The flag is saved before the rows are inserted, so the default rows are added only
            // on the first run.
            PrefsWriter.saveBoolean("IMAGE_QUERYED", true, false);
            this.manager.insertDefaultImages();
        }

        if (!this.manager.initialLoaded) {
            this.manager.initialLoaded = true;
            this.manager.serverImages.clear();
            // The usage value is 0, which is ImageItem.USAGE_LOCKSCREEN. The list is replaced by
            // database rows ordered by TYPE.
            this.manager.serverImages.addAll(this.manager.dbHelper.queryImagesByUsage(subject));
            WallpaperImageManager.postRefreshEvent();

            subject = this.manager.serverImages.size();
            long check_image_id = subject == 0 ? 0L : manager.serverImages.get(subject - 1).getServerId();
            // The URL is rebuilt because the list just changed, and its last entry now gives the
            // cursor.
            this.manager.pageUrl = String.format(ApiConfig.getEndpoint(1010), 0, check_image_id, count2);
        }
    }
}
