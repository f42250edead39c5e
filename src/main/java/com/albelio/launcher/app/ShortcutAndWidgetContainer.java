/*
 * Holds a cell layout's item views and turns each view's cell position and span into a pixel
 * frame, using the cell size and gaps of the owning CellLayout. Measuring runs setupLp on every
 * child first, and layout only reads the frame that step stored, so onLayout relies on onMeasure
 * having run with the current cell metrics.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The one child of a CellLayout that holds its item views, each placed on its cells. */
public class ShortcutAndWidgetContainer extends ViewGroup {
	private final CellLayout cellLayout;

	public ShortcutAndWidgetContainer(Context context, CellLayout cellLayout) {
		super(context);
		this.cellLayout = cellLayout;
	}

	/** The view covering cell (x, y), or null. */
	public View getChildAt(int x, int y) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
			// Spans are half-open: a 2x1 item at cellX 1 covers x 1 and 2 but not 3. If items
			// overlap, the first child in drawing order wins.
			if (lp.cellX <= x && x < lp.cellX + lp.spanX && lp.cellY <= y && y < lp.cellY + lp.spanY) {
				return child;
			}
		}
		return null;
	}

	/** Computes the pixel frame of the cells the params name. */
	final void setupLp(CellLayout.LayoutParams lp) {
		CellLayout cl = cellLayout;
		// Gaps are counted only between the spanned cells: spanX 2, cellWidth 100 and widthGap 10
		// give 210.
		lp.width = lp.spanX * cl.cellWidth + (lp.spanX - 1) * cl.widthGap;
		lp.height = lp.spanY * cl.cellHeight + (lp.spanY - 1) * cl.heightGap;
		// The origin is the cell index times one cell plus its trailing gap; cellX 2 gives x 220
		// with the numbers above.
		lp.x = lp.cellX * (cl.cellWidth + cl.widthGap);
		lp.y = lp.cellY * (cl.cellHeight + cl.heightGap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
			setupLp(lp);
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		// The container takes the size its parent offers, whatever the mode, because children are
		// placed by cell and not wrapped.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
			child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
		}
	}
}
