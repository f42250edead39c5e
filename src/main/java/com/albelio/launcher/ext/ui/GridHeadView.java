/*
 * LinearLayout whose width, once setMeasureTarget has been given a view, is measured as exactly
 * that view's measured width instead of the width its parent offers; height measuring is
 * unchanged. AddAppsActivity passes its grid, so a header placed in one grid cell spans the whole
 * grid.
 */
package com.albelio.launcher.ext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GridHeadView extends LinearLayout {

	private View measureTarget;

	public GridHeadView(Context context) {
		super(context);
	}
	
	public GridHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(measureTarget == null ? widthMeasureSpec : 
			MeasureSpec.makeMeasureSpec(measureTarget.getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
	}
	
	public void setMeasureTarget(View v) {
		measureTarget = v;
	}

}
