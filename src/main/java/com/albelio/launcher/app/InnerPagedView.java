/*
 * Lays its children side by side, each as wide as the view inside the padding, and scrolls between
 * them with a Scroller. Once the finger passes the paging slop, the scroll follows it. On release,
 * the view snaps to a page chosen from the scroll position and the fling velocity. snapToPage
 * starts the Scroller, computeScroll steps it each frame, and at the end mCurrentPage takes
 * mNextPage. mUnboundedScrollX mirrors every scrollTo and is the start point of each snap.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row of full-width pages (its children) that the user swipes between; a swipe settles on the
 * page nearest the middle, a fling on the next page in its direction.
 */
public abstract class InnerPagedView extends ViewGroup {
	/** mTouchState: 0 resting, 1 scrolling with the finger. */
	static final int TOUCH_STATE_REST = 0;
	static final int TOUCH_STATE_SCROLLING = 1;
	private static final int PAGE_SNAP_DURATION = 550;
	private static final int MIN_FLING_VELOCITY = 250;

	protected boolean mDeferScrollUpdate;
	protected boolean mUsePagingTouchSlop = true;
	protected Scroller mScroller;
	protected int mCurrentPage;
	/**
	 * -1 when no snap is running; startPageScroll sets it and computeScrollHelper clears it when
	 * the scroll ends.
	 */
	protected int mNextPage = -1;
	protected int mUnboundedScrollX;
	protected int mTouchState = TOUCH_STATE_REST;
	protected float mSmoothingTime;
	protected float mTouchX;
	private float mDownMotionX;
	private float mLastMotionX;
	private int mTouchSlop;
	private VelocityTracker mVelocityTracker;

	public InnerPagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		mScroller = new Scroller(getContext());
		mCurrentPage = 0;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/** The page being scrolled to, or the current page when none is. */
	public int getNextPage() {
		return mNextPage != -1 ? mNextPage : mCurrentPage;
	}

	public void setCurrentPage(int page) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (getChildCount() == 0) {
			return;
		}
		// Clamped to the children: page 7 with 3 children becomes 2, and a negative page becomes
		// 0.
		mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		scrollTo(getChildOffset(mCurrentPage) - getRelativeChildOffset(mCurrentPage), 0);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		mUnboundedScrollX = x;
		super.scrollTo(x, y);
		mTouchX = x;
		// Records where the last scroll landed and when, in seconds.
		mSmoothingTime = System.nanoTime() / 1E09F;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int x = getChildOffset(i);
			// Pages sit one view width apart whatever their own width, starting at the left
			// padding.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		// A size change re-aligns the scroll to the current page, but not during a snap, which
		// this would cut off.
		if (changed && mScroller.isFinished()) {
			setCurrentPage(mCurrentPage);
		}
	}

	/** The left edge of a page in scroll coordinates. */
	protected int getChildOffset(int index) {
		// Page 2 of a 480px-wide view with padding 16 starts at 2 * 480 + 16 = 976.
		return index * getWidth() + getPaddingLeft();
	}

	/** How far a page's left edge sits from the left edge of the view when shown. */
	protected int getRelativeChildOffset(int index) {
		return getPaddingLeft();
	}

	protected int getPageNearestToCenter() {
		int width = Math.max(1, getWidth());
		// Adding half a width picks the page whose middle has been passed: scroll 250 in a 480
		// view gives (250 + 240) / 480 = 1.
		int page = (getScrollX() + width / 2) / width;
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}

	protected void snapToDestination() {
		snapToPage(getPageNearestToCenter());
	}

	protected void snapToPageWithVelocity(int whichPage, int velocity) {
		snapToPage(whichPage);
	}

	protected void snapToPage(int whichPage) {
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		int newX = getChildOffset(whichPage) - getRelativeChildOffset(whichPage);
		// The delta is measured from the last scrollTo value, so a snap continues from wherever a
		// drag or an earlier snap left the view.
		startPageScroll(whichPage, newX - mUnboundedScrollX, PAGE_SNAP_DURATION);
	}

	protected void startPageScroll(int whichPage, int delta, int duration) {
		mNextPage = whichPage;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mScroller.startScroll(mUnboundedScrollX, 0, delta, 0, duration);
		invalidate();
	}

	/** Steps a running page scroll; true while it was still scrolling. */
	protected boolean computeScrollHelper() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
			return true;
		} else if (mNextPage != -1) {
			setCurrentPage(mNextPage);
			mNextPage = -1;
			return true;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		computeScrollHelper();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownMotionX = mLastMotionX = ev.getX();
			// A down during a running snap takes the gesture at once, so the finger can catch a
			// moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_REST
				&& Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
			mTouchState = TOUCH_STATE_SCROLLING;
			mLastMotionX = ev.getX();
		}
		trackVelocity(ev);
		// Once scrolling, the children stop receiving the gesture and onTouchEvent gets the rest
		// of it.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownMotionX = mLastMotionX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchState == TOUCH_STATE_REST && Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					// A finger moving left lowers x and scrolls towards later pages: last 300 and
					// now 280 scroll by +20.
					scrollBy((int) (mLastMotionX - ev.getX()), 0);
					mLastMotionX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					// With 1000 as the unit, the velocity comes out in pixels per second.
					mVelocityTracker.computeCurrentVelocity(1000);
					int velocity = (int) mVelocityTracker.getXVelocity();
					int page = getPageNearestToCenter();
					// A rightward fling faster than 250 px/s goes back one page unless the
					// position already picked an earlier one. A leftward fling goes forward one
					// page in the same way.
					if (velocity > MIN_FLING_VELOCITY && page >= mCurrentPage) {
						page = mCurrentPage - 1;
					} else if (velocity < -MIN_FLING_VELOCITY && page <= mCurrentPage) {
						page = mCurrentPage + 1;
					}
					snapToPageWithVelocity(Math.max(0, Math.min(page, getChildCount() - 1)), velocity);
				}
				endTouch();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mTouchState == TOUCH_STATE_SCROLLING) {
					snapToDestination();
				}
				endTouch();
				break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endTouch() {
		mTouchState = TOUCH_STATE_REST;
		if (mVelocityTracker != null) {
			// The tracker is recycled at every gesture end and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
