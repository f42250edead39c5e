/*
 * Job that requests the current wallpaper page with a GET to manager.pageUrl and hands the JSON
 * reply to ServerPageResponseHandler, which passes it to manager.parseServerImages. When queried
 * is true it sends nothing.
 */
package unnamed;

import com.albelio.libraries.http.Client;

public final class FetchServerPageTask extends Job {
    final WallpaperImageManager manager;
    final boolean queried;

    public FetchServerPageTask(WallpaperImageManager manager, boolean queried) {
        this.manager = manager;
        this.queried = queried;
    }

    @Override
    public final void run() {
        if (!this.queried) {
            if (Client.appContext == null) {
                throw new RuntimeException("please init the client first");
            }
            Client.getInstance(Client.appContext).request(this.manager.context, this.manager.pageUrl, Client.RequestMethod.GET, null, new ServerPageResponseHandler(this));
        }
    }
}
