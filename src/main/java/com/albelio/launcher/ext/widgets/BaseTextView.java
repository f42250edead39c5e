/*
 * A TextView that parses all text it receives as HTML and treats shadow sizes as dip values; the
 * constructors only pass through to TextView.
 */
package com.albelio.launcher.ext.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AndroidUtils;

public class BaseTextView extends TextView {

	public BaseTextView(Context context) {
		super(context);
	}
	
	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Radius and both offsets are converted from dip to pixels by AndroidUtils before reaching
	 * TextView, while the color is passed on unchanged.
	 */
	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		super.setShadowLayer(AndroidUtils.dipToPxFloat(getContext(), radius),
                AndroidUtils.dipToPxFloat(getContext(), dx),
                AndroidUtils.dipToPxFloat(getContext(), dy), color);
	}
	
	/**
	 * Text is flattened with toString, so any spans it already has are dropped, and it is then
	 * parsed as HTML, so "a<br>b" shows on two lines; null text and the layout editor bypass
	 * parsing.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!isInEditMode() && null != text) {
			String plainText = text.toString();
			super.setText(Html.fromHtml(plainText), type);
		} else {
			super.setText(text, type);
		}
	}
}
