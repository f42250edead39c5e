/*
 * Connects the lock screen's four app shortcuts to launching one of them. The bus delivers the
 * overlay-hidden event, and only then is the app chosen by select started. source.observers tells
 * the background loader whether this instance's view still wants results. apps is filled on the
 * main thread by the loader, and select indexes into it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.lockscreen.ui.LockView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock screen's quick-launch apps: QuickLaunchLoadTask hands them to its LockView while the
 * view is attached (listed in source.observers); the app a swipe picked with select() starts once
 * the overlay goes.
 */
public final class QuickLaunchApps {

    public static final class Source {
        /**
         * A copy-on-write list, so the main thread can check membership while other code adds or
         * removes entries.
         */
        public final List<QuickLaunchApps> observers = new CopyOnWriteArrayList<QuickLaunchApps>();
    }

    /**
     * One Source shared by every instance, so all of them are listed in the same observer list.
     */
    private static final Source SOURCE = new Source();

    public LockView lockView;
    public Source source = SOURCE;
    List<AppSortModel> apps = new ArrayList<AppSortModel>();
    private int selected = -1;

    public QuickLaunchApps() {
        // Registers on the shared bus in the constructor, so onLockScreenHidden is delivered from
        // the moment the object exists.
        SharedInstanceHolder.getInstance().register(this);
    }

    /**
     * Index of the app icon a swipe started on, -1 for none.
     */
    public void select(int index) {
        selected = index;
    }

    @Subscribe
    public void onLockScreenHidden(LockScreenHiddenEvent event) {
        // Ignores -1 and indexes past the loaded list, for example a selection made before the
        // apps finished loading.
        if (selected >= 0 && selected < apps.size()) {
            AppSortModel app = apps.get(selected);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(app.pkgName, app.clsName));
            // NEW_TASK lets the launch go through even when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockView.getContext().startActivity(intent);
        }
        // Always clears the selection, so a later hide with no new swipe launches nothing.
        selected = -1;
    }
}
