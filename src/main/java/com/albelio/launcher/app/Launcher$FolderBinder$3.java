package com.albelio.launcher.app;

import android.animation.PropertyValuesHolder;

import unnamed.AnimUtils;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.ItemInfo;

final class Launcher$FolderBinder$3
    implements Runnable
{
    final LauncherApplication application;
    final FolderInfo folder;
    final Launcher.FolderBinder parent;

    Launcher$FolderBinder$3(Launcher.FolderBinder binder, LauncherApplication launcherapplication, FolderInfo folderinfo)
    {
        parent = binder;
        application = launcherapplication;
        folder = folderinfo;
    }

    /**
     * The whole add runs under the application monitor, which the animation listener later
     * notifies on.
     */
    @Override
    public final void run()
    {
        synchronized (application)
        {
            if ("Other".equals(folder.title))
            {
                parent.launcher.otherFolder = folder;
            }
            CellLayout celllayout = parent.launcher.getCellLayout(-100L, folder.screen);
            Launcher launcher = parent.launcher;
            FolderInfo folderinfo = folder;
            IconCache iconcache = parent.launcher.appCache;
            FolderIcon icon = FolderIcon.create(launcher, celllayout, folderinfo);
            // A folder placed exactly one past the screen count gets an empty screen first. The
            // count then grows by one, so a second folder there adds no extra screen.
            if (folder.screen == parent.launcher.workspaceScreenCount + 1)
            {
                Launcher.workspace.addEmptyScreen();
                parent.launcher.workspaceScreenCount++;
            }
            Workspace workspace1 = Launcher.workspace;
            int i = folder.screen;
            int j = folder.cellX;
            int k = folder.cellY;
            Launcher launcher1 = parent.launcher;
            workspace1.addInScreen(icon, -100L, i, j, k, 1, 1, launcher1.dockDropEnabled || launcher1.dockDropPending);
            // The icon starts invisible at zero scale. The animator takes it to alpha 1 and scale
            // 1 over 300 ms.
            icon.setAlpha(0.0F);
            icon.setScaleX(0.0F);
            icon.setScaleY(0.0F);
            // The animator is built once and reused for every folder. Listeners are cleared before
            // each start, so an earlier icon's listener never fires for this one.
            if (parent.launcher.folderAnimator == null)
            {
                parent.launcher.folderAnimator = AnimUtils.ofPropertyValuesHolder(icon, new PropertyValuesHolder[] {
                    PropertyValuesHolder.ofFloat("alpha", new float[] {
                        1.0F
                    }), PropertyValuesHolder.ofFloat("scaleX", new float[] {
                        1.0F
                    }), PropertyValuesHolder.ofFloat("scaleY", new float[] {
                        1.0F
                    })
                });
                parent.launcher.folderAnimator.setDuration(300L);
                parent.launcher.folderAnimator.setInterpolator(new SmoothPagedView.ScrollInterpolator());
            }
            parent.launcher.folderAnimator.setTarget(icon);
            parent.launcher.folderAnimator.removeAllListeners();
            parent.launcher.folderAnimator.addListener(new Launcher$FolderBinder$3$1(this, icon));
            parent.launcher.folderAnimator.start();
            // Pending items are cached and persisted only after the icon is on the workspace.
            if (parent.pendingItems.size() > 0)
            {
                for (ItemInfo item : parent.pendingItems)
                {
                    parent.itemCache.addItem(item);
                    LauncherModel.updateItem(parent.launcher, item);
                }
            }
        }
    }
}
