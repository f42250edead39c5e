/*
 * The root layer that routes touches for the launcher's top views. Every event goes first to the
 * launcher's drag controller. A down outside an AppResizeFrame then removes that frame, and a down
 * outside the open folder closes the folder and is swallowed. getDescendantCoordRelativeToSelf
 * walks up the parent chain, folding in each view's scale, position and translation and the
 * parent's scroll, so a view's frame can be found in this layer's coordinates. onLayout places
 * children flagged customPosition at their own x, y and size.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The Launcher's root view: the layer that the workspace, open folders and dragged views live on.
 * Children with customPosition are placed at their x, y. A touch outside an open folder closes it.
 */
public class DragLayer extends FrameLayout {
	private final int[] tmpXY = new int[2];

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag under way takes the touches; otherwise the drag controller keeps the touch point.
		if (((Launcher) getContext()).dragController.onTouchEvent(ev)) {
			return true;
		}
		// A touch outside the resize frame ends the resize.
		for (int i = getChildCount() - 1; i >= 0 && ev.getActionMasked() == MotionEvent.ACTION_DOWN; i--) {
			Rect frame = new Rect();
			getChildAt(i).getHitRect(frame);
			if (getChildAt(i) instanceof AppResizeFrame && !frame.contains((int) ev.getX(), (int) ev.getY())) {
				// Removing a child shifts the later indexes down, but the loop walks from the end,
				// so the children still to visit keep their indexes.
				removeViewAt(i);
			}
		}
		Folder folder = ((Launcher) getContext()).getOpenFolder();
		if (folder != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Rect hit = new Rect();
			getDescendantRectRelativeToSelf(folder, hit);
			if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
				((Launcher) getContext()).closeFolder(true);
				// Returning true consumes the down, so the tap that closes the folder does not
				// also reach the views beneath it.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (((Launcher) getContext()).dragController.onTouchEvent(ev)) {
			return true;
		}
		// While a folder is open, the layer consumes every touch it is handed, so the rest of the
		// gesture stays here.
		return ((Launcher) getContext()).getOpenFolder() != null || super.onTouchEvent(ev);
	}

	/**
	 * Writes the view's frame in this layer's coordinates into r, and returns the scale from the
	 * view to this layer.
	 */
	public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
		tmpXY[0] = 0;
		tmpXY[1] = 0;
		float scale = getDescendantCoordRelativeToSelf(descendant, tmpXY);
		r.set(tmpXY[0], tmpXY[1], (int) (tmpXY[0] + scale * descendant.getWidth()), (int) (tmpXY[1] + scale * descendant.getHeight()));
		return scale;
	}

	public float getLocationInDragLayer(View child, int[] loc) {
		loc[0] = 0;
		loc[1] = 0;
		return getDescendantCoordRelativeToSelf(child, loc);
	}

	/** Maps a point of the descendant to this layer, through the scroll and scale of each parent. */
	private float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
		float scale = 1.0f;
		float[] pt = {coord[0], coord[1]};
		View v = descendant;
		while (v != this && v != null) {
			// Maps the point from the view into its parent by scaling it by the view's scale, then
			// shifting it by the view's position and translation. A point 10px into a child at
			// left 50 with scale 0.5 lands at 55.
			pt[0] = pt[0] * v.getScaleX() + v.getLeft() + v.getTranslationX();
			pt[1] = pt[1] * v.getScaleY() + v.getTop() + v.getTranslationY();
			scale *= v.getScaleX();
			// Stops at the root when this layer is not an ancestor, leaving the point in that
			// root's coordinates.
			if (!(v.getParent() instanceof View)) {
				break;
			}
			v = (View) v.getParent();
			pt[0] -= v.getScrollX();
			pt[1] -= v.getScrollY();
		}
		coord[0] = Math.round(pt[0]);
		coord[1] = Math.round(pt[1]);
		return scale;
	}

	/** Lets the dragged item's picture settle on the view that now shows it, then shows the view. */
	public void animateViewIntoPosition(DragView dragView, View child, int duration, Runnable onFinish, View anchor) {
		removeView(dragView);
		child.setVisibility(VISIBLE);
		if (onFinish != null) {
			onFinish.run();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This runs after super, so it overrides the frame FrameLayout gave these children.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).customPosition) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
			}
		}
	}

	/** Params of a child placed by hand: its x, y in this layer when customPosition is set. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public int x;
		public int y;
		public boolean customPosition = false;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		/** Setters of the frame, for animating it by property name ("width", "x", ...). */
		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}
	}
}
