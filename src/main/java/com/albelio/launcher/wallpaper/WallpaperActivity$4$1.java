package com.albelio.launcher.wallpaper;

import android.widget.Toast;

import com.albelio.launcher.R;

import unnamed.Job;

final class WallpaperActivity$4$1 extends Job {
    final WallpaperActivity$4 parent;
    final Boolean result;

    WallpaperActivity$4$1(WallpaperActivity$4 task, Boolean success) {
	parent = task;
	result = success;
    }

    @Override
    public final void run() {
	ImageActivity imageActivity = parent.activity;
	// 8 is View.GONE and the toast length 0 is Toast.LENGTH_SHORT.
	if (imageActivity.statusView.getVisibility() != 8)
	    imageActivity.statusView.setVisibility(8);

	Toast toast = Toast.makeText(parent.activity, result.booleanValue()
		 ? parent.activity.getString(R.string.wallpaper_seted)
		 : parent.activity.getString(R.string.wallpaper_seted_failed),
		0);
	toast.show();
	(parent).activity.setResult(-1);
	if (result.booleanValue())
	    parent.activity.finish();
    }
}
