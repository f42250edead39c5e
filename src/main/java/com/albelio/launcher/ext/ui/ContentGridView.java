/*
 * Grid that measures its height with an AT_MOST limit of Integer.MAX_VALUE >> 2, so it takes the
 * full height of its content instead of a bounded, scrolling height. The shift keeps the size
 * within the bits a MeasureSpec keeps for size, leaving the top two for the mode.
 */
package com.albelio.launcher.ext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ContentGridView extends GridView {

	public ContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentGridView(Context context) {
		super(context);
	}

	@Override
	     public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	     {
	     int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
	     super.onMeasure(widthMeasureSpec, expandSpec);
	     }
}
