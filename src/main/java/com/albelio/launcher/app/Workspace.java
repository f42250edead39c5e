package com.albelio.launcher.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The home screen's pages of shortcuts and folders. */
public class Workspace extends FrameLayout {
	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
