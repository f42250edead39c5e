package com.albelio.launcher.wallpaper;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.io.IOException;

import unnamed.BackgroundExecutor;
import unnamed.TraceHelper;

final class WallpaperActivity$4 extends AsyncTask {
    final WallpaperActivity activity;
    final ImageItem item;

    WallpaperActivity$4(WallpaperActivity wallpaperActivity,
	    ImageItem imageItem) {
	activity = wallpaperActivity;
	item = imageItem;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
	return applyWallpaper();
    }

    @Override
    protected final void onPostExecute(Object obj) {
	Boolean success = (Boolean) obj;
	super.onPostExecute(success);
	TraceHelper.endTrace();
	// User feedback is delayed by 1000 ms after the task completes.
	BackgroundExecutor.postDelayed(new WallpaperActivity$4$1(this,
		success), 1000);
    }

    @Override
    protected final void onPreExecute() {
	super.onPreExecute();
	activity.setActionBarTitle();
    }

    private Boolean applyWallpaper() {
	try {
	    switch (item.getType()) {
	    case 1:
	    case 3:
		item.getPath();
		// A path that is still a network URL is not applied, and the task still returns true.
		if (!URLUtil.isNetworkUrl(item.getPath())) {
		    activity.setWallpaper(0, item.getPath());
		}
		break;
	    case 2:
		String resName = item.getPath();
		// The drawable name is resolved to a resource id in this package and passed on as a
		// decimal string.
		int resId = activity.getResources()
			.getIdentifier(resName, "drawable",
				activity.getPackageName());
		activity.setWallpaper(1, String.valueOf(resId));
	    }

	} catch (IOException e) {
	    // Only an IOException reports failure. Types with no case, such as the -1 add tile, report
	    // true.
	    return false;
	}
	return true;
    }
}
