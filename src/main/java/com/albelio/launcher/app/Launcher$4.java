package com.albelio.launcher.app;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.albelio.launcher.ext.model.AppSortModel;

import java.util.ArrayList;

import unnamed.FolderInfo;

final class Launcher$4 extends AsyncTask<Object, Object, Object>
{
    final Launcher launcher;
    final String val$folderId;
    final String val$sortKey;

    Launcher$4(Launcher launcher1, String s, String s1)
    {
        super();
        launcher = launcher1;
        val$folderId = s;
        val$sortKey = s1;
    }

    /**
     * Runs off the UI thread. A non-empty folder id other than "g10b41" takes precedence over the
     * sort key. Otherwise every folder stored under the sort key is reloaded, skipping null
     * folders and that same literal.
     */
    @Override
    protected final Object doInBackground(Object... aobj)
    {
        if (!TextUtils.isEmpty(val$folderId) && !"g10b41".equals(val$folderId))
        {
            loadFolderIcon(val$folderId);
        } else if (!TextUtils.isEmpty(val$sortKey))
        {
            ArrayList list = (ArrayList) launcher.appSortDao.queryByKey(val$sortKey);
            if (!list.isEmpty())
            {
                for (AppSortModel appsortmodel : (ArrayList<AppSortModel>) list)
                {
                    if (appsortmodel.folder != null && !"g10b41".equals(appsortmodel.folder))
                    {
                        loadFolderIcon(appsortmodel.folder);
                    }
                }
            }
        }
        return null;
    }

    private void loadFolderIcon(String s)
    {
        // A folder id missing from getFolderInfos is loaded with id 0.
        FolderInfo folderinfo = (FolderInfo) launcher.getFolderInfos().get(s);
        long l;
        if (folderinfo != null)
        {
            l = folderinfo.id;
        } else
        {
            l = 0L;
        }
        FolderInfo folder = LauncherModel.loadFolder(launcher, Launcher.folderContainer, l);
        new StringBuilder("folder=").append(folder == null ? "null" : (Object) folder.title);
        if (folder != null && Launcher.workspace != null)
        {
            FolderIcon icon = Launcher.workspace.getFolderIcon(folder);
            if (icon != null)
            {
                // Each found icon goes to onProgressUpdate, so the refresh runs on the UI thread
                // once per icon.
                publishProgress(icon);
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Object... aobj)
    {
        ((FolderIcon) aobj[0]).folder.refresh();
        launcher.refreshWorkspace(true);
        super.onProgressUpdate(aobj);
    }
}
