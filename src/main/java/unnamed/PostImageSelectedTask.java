/*
 * Job that posts a LockScreenBgEvent built from the item's type and path. Only the manager's first
 * event goes out unmarked; firstTime is then cleared, and every later event is marked downloading.
 */
package unnamed;

import com.albelio.launcher.wallpaper.ImageItem;

final class PostImageSelectedTask extends Job {
    final WallpaperImageManager manager;
    final ImageItem item;

    PostImageSelectedTask(WallpaperImageManager manager, ImageItem imageItem) {
        this.manager = manager;
        item = imageItem;
    }

    @Override
    public final void run() {
        LockScreenBgEvent event = new LockScreenBgEvent(item.getType(), item.getPath());

        if (manager.firstTime) {
            SharedInstanceHolder.getInstance().post(event);
            manager.firstTime = false;
        } else {
            event.downloading = true;
            SharedInstanceHolder.getInstance().post(event);
        }
    }
}
