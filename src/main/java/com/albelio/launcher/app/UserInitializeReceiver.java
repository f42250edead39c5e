package com.albelio.launcher.app;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.albelio.launcher.R;

import java.io.IOException;
import java.util.ArrayList;

public class UserInitializeReceiver extends BroadcastReceiver
{

    public UserInitializeReceiver()
    {
    }

    // Adds the ids of the drawables named in the given string array.
    private static void addWallpaperIds(Resources resources, String packageName, int arrayId, ArrayList<Integer> ids)
    {
        // Names with no drawable in the package resolve to id 0 and are skipped, so the list keeps
        // array order without gaps.
        String[] names = resources.getStringArray(arrayId);
        for (String name : names)
        {
            int id = resources.getIdentifier(name, "drawable", packageName);
            if (id != 0)
            {
                ids.add(id);
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Resources resources = context.getResources();
        String packageName = resources.getResourcePackageName(R.array.wallpapers);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        addWallpaperIds(resources, packageName, R.array.wallpapers, ids);
        addWallpaperIds(resources, packageName, R.array.extra_wallpapers, ids);
        // Applies the first collected id, taken from wallpapers before extra_wallpapers. An
        // IOException from setResource is swallowed and the broadcast ends quietly.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try
        {
            wallpaperManager.setResource(ids.get(0));
        }
        catch (IOException e) { }
    }
}
