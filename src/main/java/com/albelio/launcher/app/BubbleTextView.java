/*
 * A TextView that shows a FolderItem. applyFromShortcutInfo fills in a missing icon from the
 * IconCache, draws it above the text and tags the view with the item. setShadowEnable toggles the
 * text shadow without losing the radius the layout set.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FolderItem;
import unnamed.IconCache;

/** An app shortcut on the home screen: its icon above its title. */
public class BubbleTextView extends TextView {
	/**
	 * -1 means the layout's radius has not been captured yet. The first setShadowEnable call
	 * stores it, so turning the shadow off (radius 0) and back on restores the original.
	 */
	private float shadowRadius = -1;

	public BubbleTextView(Context context) {
		super(context);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows or hides the title's shadow (as the layout gives it). */
	public void setShadowEnable(boolean enable) {
		if (shadowRadius < 0) {
			shadowRadius = getShadowRadius();
		}
		setShadowLayer(enable ? shadowRadius : 0, getShadowDx(), getShadowDy(), getShadowColor());
	}

	/** Shows the item, its icon taken from the cache when it has none yet. */
	public void applyFromShortcutInfo(FolderItem info, IconCache iconCache) {
		if (info.icon == null) {
			info.icon = iconCache.getIcon(info.intent);
			info.usingFallbackIcon = info.icon == iconCache.defaultIcon;
		}
		setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), info.icon), null, null);
		setText(info.title);
		setTag(info);
	}
}
