/*
 * Draws the given bitmap unscaled at its natural size and sets hasDrawn on draw. dragRegion starts
 * as the whole bitmap.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/** The picture of a dragged item that follows the finger on the drag layer. */
public class DragView extends View {
	private final Bitmap bitmap;
	/** The part of the picture that counts as the item when it is dropped. */
	public Rect dragRegion;
	/** Set once the view was drawn, so it can be animated into place. */
	public boolean hasDrawn;

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		dragRegion = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view ignores the parent's specs and is always exactly the bitmap's size.
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		hasDrawn = true;
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
}
