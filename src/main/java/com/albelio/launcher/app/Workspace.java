/*
 * Manages the home screen's swiped pages. It creates CellLayout pages on demand and places item
 * views on them or on the hotseat through the Launcher. As a drop target, it turns a dragged app
 * into a new icon saved to LauncherModel on the current page. A drag begins in beginDragShared,
 * which draws the item into a bitmap for the launcher's drag controller, and onDrop maps the drop
 * point back to a cell. It also finds folder icons by id and folders by title, and can set the
 * scroll to a page's resting place for the length of a measurement.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.albelio.launcher.R;
import com.albelio.launcher.widget.indicator.PageIndicaterGroup;

import unnamed.DragSource;
import unnamed.DropTarget;
import unnamed.FolderInfo;
import unnamed.FolderItem;
import unnamed.ItemInfo;
import unnamed.ResourceIds;

/**
 * The home screen's pages of shortcuts and folders, one CellLayout each, swiped between. Items of
 * the hotseat container (-101) go to the hotseat's grid instead.
 */
public class Workspace extends SmoothPagedView implements DropTarget {
	public Bitmap dragOutline;
	/**
	 * Scroll held by setFinalScrollForPageChange until resetFinalScrollForPageChange restores it;
	 * there is one slot, so the calls must pair and not nest.
	 */
	private int savedScrollX;
	/**
	 * Cleared by setActive to stop onInterceptTouchEvent from taking swipes.
	 */
	private boolean active = true;

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.Workspace, defStyle, 0);
		// The page shown first; 0 when the attribute is absent.
		mCurrentPage = a.getInt(ResourceIds.Styleable.Workspace_defaultScreen, 0);
		// The grid size goes to LauncherModel as static state, 4 by 4 unless the attributes say
		// otherwise, so every page shares it.
		LauncherModel.updateWorkspaceLayoutCells(a.getInt(ResourceIds.Styleable.Workspace_cellCountX, 4),
				a.getInt(ResourceIds.Styleable.Workspace_cellCountY, 4));
		// Typed arrays are pooled by the platform, so this one is returned once every value is
		// read.
		a.recycle();
	}

	/**
	 * A page's cell size (left, top) and gaps (right, bottom) in pixels; the home screen keeps one
	 * grid in both orientations (0 landscape, 1 portrait).
	 */
	public static Rect getPageInsets(Launcher launcher, int orientation) {
		// Read from the first page of the desktop container (-100); with no page yet, an all-zero
		// Rect comes back. The orientation argument is not read.
		CellLayout page = launcher.getCellLayout(-100, 0);
		return page == null ? new Rect() : new Rect(page.cellWidth, page.cellHeight, page.widthGap, page.heightGap);
	}

	/** The launcher's page indicator shows the page count and the current page. */
	@Override
	public void setCurrentPage(int page) {
		// The superclass stores the index first, so the indicator gets the value held in
		// mCurrentPage.
		super.setCurrentPage(page);
		((PageIndicaterGroup) ((Launcher) getContext()).findViewById(R.id.page_indicator)).setPageCount(getChildCount(), mCurrentPage);
	}

	/** Adds a page at the end and returns it. */
	public CellLayout addEmptyScreen() {
		CellLayout page = new CellLayout(getContext());
		// Each page fills the workspace, and the pager sets pages side by side.
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return page;
	}

	/**
	 * Places an item view on its cells of a page (adding pages up to it) or of the hotseat. A view
	 * whose cells lie outside the grid is not added.
	 */
	public void addInScreen(View child, long container, int screen, int x, int y, int spanX, int spanY, boolean insert) {
		Launcher launcher = (Launcher) getContext();
		// Hotseat items never create pages. A desktop item for screen 3 with only one page adds
		// pages 1 to 3 first, and pages 1 and 2 may stay empty.
		if (container != -101) {
			while (screen >= getChildCount()) {
				addEmptyScreen();
			}
		}
		CellLayout layout = launcher.getCellLayout(container, screen);
		// With no layout for that container and screen, the view is dropped without notice.
		if (layout == null) {
			return;
		}
		CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
		// The item's id becomes the view's id inside the layout; views without an ItemInfo tag get
		// NO_ID.
		int id = child.getTag() instanceof ItemInfo ? (int) ((ItemInfo) child.getTag()).id : View.NO_ID;
		// insert puts the view first in the child list (index 0); otherwise it is appended (-1).
		layout.addViewToCellLayout(child, insert ? 0 : -1, id, lp, true);
	}

	/** A picture of the view, used as the outline of a dragged item. */
	public Bitmap createDragOutline(View v, Canvas canvas) {
		// A view not yet laid out has width or height 0, which createBitmap rejects, so each side
		// is at least 1 pixel.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(b);
		v.draw(canvas);
		// The canvas is detached so it no longer draws into the returned bitmap.
		canvas.setBitmap(null);
		return b;
	}

	/** Starts dragging the view's item out of its source, a picture of it held under the touch. */
	public void beginDragShared(View child, DragSource source) {
		Launcher launcher = (Launcher) getContext();
		int[] loc = new int[2];
		// Drag-layer coordinates, so the picture starts exactly over the view.
		launcher.dragLayer.getLocationInDragLayer(child, loc);
		// The view's tag becomes the drag info that drop targets receive in DragObject.dragInfo.
		launcher.dragController.startDrag(launcher.dragLayer, createDragOutline(child, new Canvas()), loc[0], loc[1], source, child.getTag());
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	/** App shortcuts are taken while the current page has a free cell. */
	@Override
	public boolean acceptDrop(DragSource.DragObject d) {
		CellLayout page = (CellLayout) getChildAt(getCurrentPage());
		// Only FolderItem infos are taken; findCellForSpan, given a throwaway array, checks that
		// at least one 1x1 cell is free.
		return d.dragInfo instanceof FolderItem && page != null
				&& page.findCellForSpan(new int[2], 1, 1, -1, -1, page.occupied);
	}

	@Override
	public void onDragEnter(DragSource.DragObject d) {
	}

	@Override
	public void onDragOver(DragSource.DragObject d) {
	}

	@Override
	public void onDragExit(DragSource.DragObject d) {
	}

	/**
	 * Puts the dropped app on the cell of the current page under the dragged picture's centre, or
	 * on the page's first free cell when that one is taken, and saves it there.
	 */
	@Override
	public void onDrop(DragSource.DragObject d) {
		Launcher launcher = (Launcher) getContext();
		int page = getCurrentPage();
		CellLayout layout = (CellLayout) getChildAt(page);
		// The centre of the dragged picture is the touch point minus the grab offset plus half the
		// picture, shifted by the scroll and the page's origin. With x 300, xOffset 40, a 120-wide
		// picture, scroll 0 and page left 0, the centre is at 320.
		int[] cell = layout.findNearestArea(d.x - d.xOffset + d.dragView.getWidth() / 2 + getScrollX() - layout.getLeft(),
				d.y - d.yOffset + d.dragView.getHeight() / 2 - layout.getTop(), 1, 1, null);
		// When the nearest cell is taken, findCellForSpan overwrites cell with the first free one;
		// acceptDrop has already checked that one exists.
		if (layout.occupied[cell[0]][cell[1]]) {
			layout.findCellForSpan(cell, 1, 1, -1, -1, layout.occupied);
		}
		FolderItem item = (FolderItem) d.dragInfo;
		BubbleTextView view = (BubbleTextView) launcher.inflater.inflate(R.layout.application, layout, false);
		view.applyFromShortcutInfo(item, launcher.iconCache);
		view.setOnClickListener(launcher);
		// The record is saved before the view is added, under the desktop container (-100) and the
		// current page.
		LauncherModel.addOrMoveItemInDatabase(launcher, item, -100, page, cell[0], cell[1]);
		addInScreen(view, -100, page, cell[0], cell[1], 1, 1, false);
		// The dragged picture animates onto the new view's place.
		launcher.dragLayer.animateViewIntoPosition(d.dragView, view, -1, null, null);
	}

	@Override
	public void onFlingToDelete(DragSource.DragObject d, PointF velocity) {
	}

	@Override
	public void getLocation(int[] pos) {
		((Launcher) getContext()).dragLayer.getLocationInDragLayer(this, pos);
	}

	/** Scrolls to where the page will rest, so positions measured meanwhile are final ones. */
	public void setFinalScrollForPageChange(int page) {
		// For a page out of range the scroll is left alone and savedScrollX is not updated.
		if (page >= 0 && page < getChildCount()) {
			savedScrollX = getScrollX();
			// The resting scroll is the page's offset minus its relative offset in the pager.
			setScrollX(getChildOffset(page) - getRelativeChildOffset(page));
		}
	}

	public void resetFinalScrollForPageChange(int page) {
		// Guarded like setFinalScrollForPageChange, so an out-of-range page, which saved nothing,
		// restores nothing.
		if (page >= 0 && page < getChildCount()) {
			setScrollX(savedScrollX);
		}
	}

	/** Whether the workspace takes touches (it is shown). */
	public void setActive(boolean active) {
		this.active = active;
	}

	/** The icon on the workspace or hotseat of the folder with the same id. */
	public FolderIcon getFolderIcon(FolderInfo info) {
		Launcher launcher = (Launcher) getContext();
		// Index -1 stands for the hotseat's layout, which is searched before the pages.
		for (int i = -1; i < getChildCount(); i++) {
			CellLayout layout = i < 0 ? launcher.getCellLayout(-101, 0) : (CellLayout) getChildAt(i);
			if (layout == null) {
				continue;
			}
			for (int j = 0; j < layout.shortcutsAndWidgets.getChildCount(); j++) {
				View v = layout.shortcutsAndWidgets.getChildAt(j);
				// Matched by id, not by identity, so a copy of the FolderInfo still finds the
				// icon.
				if (v instanceof FolderIcon && ((FolderIcon) v).info.id == info.id) {
					return (FolderIcon) v;
				}
			}
		}
		return null;
	}

	/** The folder on the home screen with the same title. */
	public FolderInfo findFolderInfo(FolderInfo info) {
		// Folders with a null title are skipped; if titles repeat, the first one in the map's
		// iteration order is returned.
		for (FolderInfo folder : Launcher.folders.values()) {
			if (folder.title != null && folder.title.toString().equals(String.valueOf(info.title))) {
				return folder;
			}
		}
		return null;
	}

	public Folder getFolderForInfo(FolderInfo info) {
		// A null info and a missing icon both give null.
		FolderIcon icon = info != null ? getFolderIcon(info) : null;
		return icon != null ? icon.folder : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When inactive, the pager never takes a touch away from its children.
		return active && super.onInterceptTouchEvent(ev);
	}
}
