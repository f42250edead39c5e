package com.albelio.launcher.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The Launcher's root view: the layer that the workspace, folders and dragged views live on. */
public class DragLayer extends FrameLayout {
	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
