/*
 * A Preference subclass with only the XML inflation constructor; it adds no behaviour of its own.
 */
package com.albelio.launcher.ext.ui.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A settings entry whose value is set with a seek bar; the settings screen gives it its summary.
 */
public class SeekBarPreference extends Preference {

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
