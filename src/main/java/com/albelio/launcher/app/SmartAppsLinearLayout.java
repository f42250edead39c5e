/*
 * A LinearLayout that paints the pressed-state background bitmap of its tracked BubbleTextView in
 * onDraw, so behind its children, and that tells the framework not to delay its children's pressed
 * state.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SmartAppsLinearLayout extends LinearLayout {
	private BubbleTextView bubbleView;

	public SmartAppsLinearLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		// Layouts skip onDraw by default; clearing that flag lets the pressed background be
		// painted.
		this.setWillNotDraw(false);
	}

	public SmartAppsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}

	public SmartAppsLinearLayout(Context context){
		super(context);
		this.setWillNotDraw(false);
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bubbleView != null) {
			int padding = BubbleTextView.getPressedBackgroundPadding();
			Bitmap bitmap = bubbleView.pressedBackground;
			if (bitmap != null) {
				// Offsets the bitmap up and left by the pressed padding: a child at left 10, left
				// padding 4 and padding 2 draws at x 12.
				canvas.drawBitmap(bitmap, bubbleView.getLeft() + getPaddingLeft() - padding,
						bubbleView.getTop() + getPaddingTop() - padding, null);
			}

		}
	}
}
