/*
 * Keeps a countX by countY grid, a boolean occupancy map and a single ShortcutAndWidgetContainer
 * child that holds the item views. Adding, removing, resizing and moving views all go through
 * markCells, so occupied stays in step with each child's cellX, cellY, spanX and spanY. The
 * searches such as findCellForSpan read that map. Measuring derives the cell size from the given
 * space unless attributes fixed it, and the container is laid out inside the padding. The
 * container turns cells into pixel positions through setupLp.
 */
package com.albelio.launcher.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ItemInfo;
import unnamed.ResourceIds;

/**
 * A grid of countX x countY cells that item views are placed on (a workspace page, the hotseat,
 * the grid of an open folder). occupied[x][y] tells which cells are taken.
 */
public class CellLayout extends ViewGroup {
	public int cellWidth;
	public int cellHeight;
	public int widthGap;
	public int heightGap;
	public int countX;
	public int countY;
	public boolean[][] occupied;
	public ShortcutAndWidgetContainer shortcutsAndWidgets;
	/** The params of a view added without cells of its own (a resized view's first place). */
	public final LayoutParams defaultParams = new LayoutParams(0, 0, 1, 1);
	/** Cell sizes not given by attributes follow the size the layout is given. */
	private final boolean fixedCellWidth;
	private final boolean fixedCellHeight;

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CellLayout, defStyle, 0);
		// -1 marks a size the attributes do not give; fixedCellWidth tests for it, and onMeasure
		// then computes the size.
		cellWidth = a.getDimensionPixelSize(ResourceIds.Styleable.CellLayout_cellWidth, -1);
		cellHeight = a.getDimensionPixelSize(ResourceIds.Styleable.CellLayout_cellHeight, -1);
		widthGap = a.getDimensionPixelSize(ResourceIds.Styleable.CellLayout_widthGap, 0);
		heightGap = a.getDimensionPixelSize(ResourceIds.Styleable.CellLayout_heightGap, 0);
		a.recycle();
		fixedCellWidth = cellWidth >= 0;
		fixedCellHeight = cellHeight >= 0;
		// setGridSize also allocates occupied, which must exist before any view is added with its
		// cells marked.
		setGridSize(LauncherModel.getCellCountX(), LauncherModel.getCellCountY());
		shortcutsAndWidgets = new ShortcutAndWidgetContainer(context, this);
		addView(shortcutsAndWidgets);
	}

	public void setGridSize(int x, int y) {
		countX = x;
		countY = y;
		occupied = new boolean[countX][countY];
		requestLayout();
	}

	public View getChildAt(int x, int y) {
		return shortcutsAndWidgets.getChildAt(x, y);
	}

	/**
	 * Adds the view on the cells its params name. Returns false, adding nothing, when they lie
	 * outside the grid.
	 */
	public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
		// The area must fit inside the grid: with countX 4, cellX 3 and spanX 2, the area ends at
		// 5 > 4 and is refused.
		if (params.cellX < 0 || params.cellY < 0 || params.cellX + params.spanX > countX
				|| params.cellY + params.spanY > countY) {
			return false;
		}
		child.setId(childId);
		shortcutsAndWidgets.addView(child, index, params);
		if (markCells) {
			markCells(params.cellX, params.cellY, params.spanX, params.spanY, true);
		}
		return true;
	}

	/** Adds the view with the params unless it is in this layout already. */
	public boolean tryAddView(View child, LayoutParams params) {
		// A view already in the container returns true without touching occupied. Otherwise the
		// view keeps its id and goes at the end (index -1).
		return child.getParent() == shortcutsAndWidgets || addViewToCellLayout(child, -1, child.getId(), params, true);
	}

	/**
	 * Gives the view the span at the cell when that area lies in the grid and no other view takes
	 * any of it (the direction of the resize and whether it ends are not needed for that).
	 */
	public boolean tryResize(int cellX, int cellY, int spanX, int spanY, View view, int[] direction, boolean commit) {
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
			return false;
		}
		// The view's own cells are cleared first so its old area does not count against the new
		// one; a 1x1 at (0,0) can then grow to 2x1 there.
		markCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY, false);
		boolean vacant = isVacant(cellX, cellY, spanX, spanY, occupied);
		if (vacant) {
			lp.cellX = cellX;
			lp.cellY = cellY;
			lp.spanX = spanX;
			lp.spanY = spanY;
		}
		// Marks whichever area the params now hold: the new one on success, the old one on
		// failure, so occupied is right either way.
		markCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY, true);
		return vacant;
	}

	private void markCells(int cellX, int cellY, int spanX, int spanY, boolean value) {
		// The bounds checks clip an area that runs past the grid or starts below zero, so bad
		// params never index outside occupied.
		for (int x = cellX; x < cellX + spanX && x < countX; x++) {
			for (int y = cellY; y < cellY + spanY && y < countY; y++) {
				if (x >= 0 && y >= 0) {
					occupied[x][y] = value;
				}
			}
		}
	}

	@Override
	public void removeView(View view) {
		if (view != null && view.getParent() == shortcutsAndWidgets) {
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			markCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY, false);
			shortcutsAndWidgets.removeView(view);
		}
	}

	@Override
	public void removeAllViews() {
		occupied = new boolean[countX][countY];
		shortcutsAndWidgets.removeAllViews();
	}

	/**
	 * Moves a child to another cell, sliding it there over the duration after the delay. A
	 * permanent move also changes the cell of the item the view shows. Returns false when the
	 * view is not in this layout.
	 */
	public boolean animateChildToPosition(final View child, int cellX, int cellY, int duration, int delay,
			boolean permanent, boolean adjustOccupied) {
		if (child == null || shortcutsAndWidgets.indexOfChild(child) == -1) {
			return false;
		}
		final LayoutParams lp = (LayoutParams) child.getLayoutParams();
		if (adjustOccupied) {
			markCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY, false);
			markCells(cellX, cellY, lp.spanX, lp.spanY, true);
		}
		final int oldX = lp.x;
		final int oldY = lp.y;
		lp.cellX = cellX;
		lp.cellY = cellY;
		if (permanent && child.getTag() instanceof ItemInfo) {
			ItemInfo info = (ItemInfo) child.getTag();
			info.cellX = cellX;
			info.cellY = cellY;
		}
		// setupLp recomputes lp.x and lp.y in pixels for the new cell. The old-minus-new
		// difference becomes the starting translation, so the view first appears not to move.
		shortcutsAndWidgets.setupLp(lp);
		final int newX = lp.x;
		final int newY = lp.y;
		child.setTranslationX(oldX - newX);
		child.setTranslationY(oldY - newY);
		// The factor runs from 1 to 0 and shrinks the translation to nothing. A view moved one
		// cell right, with 100px per cell plus gap, starts at -100 and ends at 0.
		ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
		va.setDuration(duration);
		va.setStartDelay(delay);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				child.setTranslationX((oldX - newX) * f);
				child.setTranslationY((oldY - newY) * f);
			}
		});
		va.start();
		shortcutsAndWidgets.requestLayout();
		return true;
	}

	/** The cell nearest to the pixel point (relative to this layout), whether taken or not. */
	public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
		if (result == null) {
			result = new int[2];
		}
		// Integer division picks the cell the point falls in, and Math.max(1, ...) guards a zero
		// divisor. Example: padding 10, cell 80, gap 20 and pixelX 260 give 250 / 100 = 2.
		int x = (pixelX - getPaddingLeft()) / Math.max(1, cellWidth + widthGap);
		int y = (pixelY - getPaddingTop()) / Math.max(1, cellHeight + heightGap);
		// Clamped so the whole span fits: with countX 4 and spanX 2, x is at most 2, and a point
		// left of the grid gives 0.
		result[0] = Math.max(0, Math.min(countX - spanX, x));
		result[1] = Math.max(0, Math.min(countY - spanY, y));
		return result;
	}

	/**
	 * Finds the first vacant area of the span, row by row, that contains cell (intersectX,
	 * intersectY) when that is not -1. Writes it to cellXY; false when there is none.
	 */
	public boolean findCellForSpan(int[] cellXY, int spanX, int spanY, int intersectX, int intersectY, boolean[][] occupied) {
		for (int y = 0; y + spanY <= countY; y++) {
			for (int x = 0; x + spanX <= countX; x++) {
				// With an intersect cell given, only areas containing it are tried, so x runs from
				// intersectX - spanX + 1 to intersectX.
				if (intersectX >= 0 && (intersectX < x || intersectX >= x + spanX)) {
					continue;
				}
				if (intersectY >= 0 && (intersectY < y || intersectY >= y + spanY)) {
					continue;
				}
				if (isVacant(x, y, spanX, spanY, occupied)) {
					cellXY[0] = x;
					cellXY[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	/** The first vacant area of the span in a grid of xCount x yCount, row by row. */
	public static boolean findVacantCell(int[] vacant, int spanX, int spanY, int xCount, int yCount, boolean[][] occupied) {
		for (int y = 0; y + spanY <= yCount; y++) {
			for (int x = 0; x + spanX <= xCount; x++) {
				if (isVacant(x, y, spanX, spanY, occupied)) {
					vacant[0] = x;
					vacant[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Indexes occupied directly, so the area must lie inside the map. Every call in this class
	 * first checks bounds or loops within the counts it is given.
	 */
	private static boolean isVacant(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied) {
		for (int x = cellX; x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (occupied[x][y]) {
					return false;
				}
			}
		}
		return true;
	}

	public int getDesiredWidth() {
		// The cells plus the gaps between them: 4 cells of 80 with gap 10 give 320 + 30 = 350,
		// plus padding.
		return getPaddingLeft() + getPaddingRight() + countX * cellWidth + Math.max(countX - 1, 0) * widthGap;
	}

	public int getDesiredHeight() {
		return getPaddingTop() + getPaddingBottom() + countY * cellHeight + Math.max(countY - 1, 0) * heightGap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Splits the width left after padding and the countX - 1 gaps evenly. For example, 400
		// wide, no padding, 4 columns and gap 8 give (400 - 24) / 4 = 94.
		if (!fixedCellWidth && countX > 0) {
			cellWidth = (width - getPaddingLeft() - getPaddingRight() - (countX - 1) * widthGap) / countX;
		}
		if (!fixedCellHeight && countY > 0) {
			cellHeight = (height - getPaddingTop() - getPaddingBottom() - (countY - 1) * heightGap) / countY;
		}
		// Only an exact spec keeps its size. Under AT_MOST or UNSPECIFIED the size is rebuilt from
		// the cells, which were just derived from that spec's size when they are not fixed.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			width = getDesiredWidth();
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = getDesiredHeight();
		}
		// The container gets exactly the space inside the padding, the same box onLayout puts it
		// in.
		shortcutsAndWidgets.measure(
				MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		shortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/** The cells an item view covers, and the pixel frame they give. */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int cellX;
		public int cellY;
		public int spanX = 1;
		public int spanY = 1;
		/** False keeps the view out of a folder's reordering (the add-apps button). */
		public boolean canReorder = true;
		/** Whether the view may lie over others (the smart bar's icons may not). */
		public boolean ignoreOverlap;
		int x;
		int y;

		public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.spanX = spanX;
			this.spanY = spanY;
		}
	}
}
