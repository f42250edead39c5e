/*
 * Builds the quick-launch list on a background job and hands it to the main thread for the
 * observer.
 */
package unnamed;

import com.albelio.launcher.ext.model.AppSortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the four quick-launch apps off the main thread: the default dial and camera apps, then
 * the most used ones; the observer's view gets them on the main thread if it is still attached.
 */
public final class QuickLaunchLoadTask extends Job {
    final QuickLaunchApps observer;

    public QuickLaunchLoadTask(QuickLaunchApps observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        final List<AppSortModel> apps = new ArrayList<AppSortModel>();
        AppListManager manager = AppListManager.getInstance();
        // The default apps come first, so they take the first slots ahead of the other apps.
        List<AppSortModel> candidates = new ArrayList<AppSortModel>(manager.getDefaultApps());
        candidates.addAll(manager.getApps());
        for (AppSortModel app : candidates) {
            // Keeps the first four distinct entries, judged by equals; a default app that also
            // appears among the other apps is not listed twice.
            if (apps.size() < 4 && !apps.contains(app)) {
                apps.add(app);
            }
        }
        // The view may only be touched on the main thread, so delivery is posted there.
        BackgroundExecutor.postToMain(new Job() {
            @Override
            public void run() {
                // Delivers only while the observer is still listed; a view detached during loading
                // gets nothing. apps is set before the view is told, so select indexes match what
                // the view shows.
                if (observer.source.observers.contains(observer)) {
                    observer.apps = apps;
                    observer.lockView.onAppsLoaded(apps);
                }
            }
        });
    }
}
