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
    private static void addWallpaperIds(Resources resources, String s, int i, ArrayList<Integer> arraylist)
    {
        // Names with no drawable in package s resolve to id 0 and are skipped, so the list keeps
        // array order without gaps.
        String[] names = resources.getStringArray(i);
        for (String s1 : names)
        {
            int k = resources.getIdentifier(s1, "drawable", s);
            if (k != 0)
            {
                arraylist.add(Integer.valueOf(k));
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Resources resources = context.getResources();
        String s = resources.getResourcePackageName(R.array.wallpapers);
        ArrayList<Integer> arraylist = new ArrayList<Integer>();
        addWallpaperIds(resources, s, R.array.wallpapers, arraylist);
        addWallpaperIds(resources, s, R.array.extra_wallpapers, arraylist);
        // Applies the first collected id, taken from wallpapers before extra_wallpapers. An
        // IOException from setResource is swallowed and the broadcast ends quietly.
        WallpaperManager wallpapermanager = WallpaperManager.getInstance(context);
        try
        {
            wallpapermanager.setResource(arraylist.get(0).intValue());
            return;
        }
        catch (IOException ioexception) { }
    }
}
