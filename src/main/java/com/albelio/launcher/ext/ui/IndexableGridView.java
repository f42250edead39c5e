/*
 * GridView that draws a FastScroller index bar over its content and gives that bar first claim on
 * touches. The one- and two-argument constructors chain to the three-argument one, which creates
 * the scroller. Disabling fast scroll drops the scroller, and enabling creates one again. The
 * adapter and size changes are forwarded to whichever scroller exists at that moment.
 */
package com.albelio.launcher.ext.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import unnamed.FastScroller;

public class IndexableGridView extends GridView {

	/**
	 * Starts false even though the constructor already creates a scroller, so isFastScrollEnabled
	 * reports false until setFastScrollEnabled(true) is called.
	 */
	private boolean fastScrollEnabled = false;
	private FastScroller fastScroller = null;
	private GestureDetector gestureDetector = null;

	public IndexableGridView(Context context) {
		this(context, null);
	}

	public IndexableGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (fastScroller == null) {
			fastScroller = new FastScroller(getContext(), this);
		}
	}

	@Override
	public boolean isFastScrollEnabled() {
		return fastScrollEnabled;
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		fastScrollEnabled = enabled;
		if (fastScrollEnabled) {
			if (fastScroller == null) {
				fastScroller = new FastScroller(getContext(), this);
			}
		} else {
			if (fastScroller != null) {
				fastScroller = null;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Overlay index bar
		if (fastScroller != null) {
			fastScroller.draw(canvas);
		}
	}

	// Let the index bar handle the touch first
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the scroller consumes the event, the grid's own scrolling and item clicks never see
		// it.
		if (fastScroller != null && fastScroller.onTouchEvent(ev)) {
			return true;
		}

		if (gestureDetector == null) {
			// Built lazily on the first touch. Its fling handler only defers to the default, and
			// its result is ignored before the event goes on to the grid.
			gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});
		}
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	// Intercept touches that land on the index bar
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims any touch inside the bar, even over a child cell, so the gesture goes to
		// onTouchEvent and then to the scroller.
		if (fastScroller != null && fastScroller.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		if (fastScroller != null) {
			fastScroller.setAdapter(adapter);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fastScroller != null) {
			fastScroller.onSizeChanged(w, h);
		}
	}
}
