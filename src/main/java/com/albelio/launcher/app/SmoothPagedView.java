/*
 * A paged view that can either hand all page snapping and scroll computation to its base class or
 * run its own eased page scrolls and a decaying follow of the finger. The mode chosen in init()
 * decides which, and each override checks it first and, in base mode, just calls the superclass.
 * Because init() sets base mode, the smooth-mode setup of interpolator, scroller, velocity and
 * factor is skipped and those paths are not taken.
 */
package com.albelio.launcher.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class SmoothPagedView extends InnerPagedView {
	private Interpolator mScrollInterpolator;
	/**
	 * Since ln 0.75 is negative, exp(dt / DECAY_CONSTANT) equals 0.75 raised to dt / 16 ms: 0.75
	 * after 16 ms and about 0.56 after 32 ms.
	 */
	private static final float DECAY_CONSTANT = (float)(0.016 / Math.log(0.75));
	
	// In SCROLL_MODE_BASE all scrolling is left to the base class
	int mScrollMode;
	private static final int SCROLL_MODE_SMOOTH = 0;
	private static final int SCROLL_MODE_BASE = 1;
	
	private float mScrollVelocity;
	private float mScrollFactor;

	public SmoothPagedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDeferScrollUpdate = false;
		// Paging touch slop is used in every mode except base mode.
		mUsePagingTouchSlop = mScrollMode != SCROLL_MODE_BASE;
	}
	
	@Override
	protected final void init() {
		super.init();
		// The mode is fixed to SCROLL_MODE_BASE, so the setup below is skipped and every override
		// hands off to the base class.
		mScrollMode = SCROLL_MODE_BASE;
		
		if (mScrollMode == SCROLL_MODE_SMOOTH) {
			mScrollVelocity = 2500;
			mScrollFactor = .4f;
			mScrollInterpolator = new SmoothScrollInterpolator();
			mScroller = new Scroller(getContext(), mScrollInterpolator);
		}
	}
	
	@Override
	protected final void snapToDestination() {
		if (mScrollMode == SCROLL_MODE_BASE) {
			super.snapToDestination();
			return;
		}
		
        int currentPage = getPageNearestToCenter();

		if (mScrollMode == SCROLL_MODE_BASE) {
			super.snapToPageWithVelocity(currentPage, 0);
			return;
		}
		scrollToPage(currentPage, true);
	}

	@Override
	protected final void snapToPageWithVelocity(int whichPage, final int velocity) {
		if (mScrollMode == SCROLL_MODE_BASE) {
			super.snapToPageWithVelocity(whichPage, velocity);
			return;
		}
		scrollToPage(whichPage, true);
	}
	
	private void scrollToPage(int p, boolean immediate) {
		// Clamps the target to an existing page, e.g. -1 becomes 0 and 7 becomes 4 with five
		// pages; timing below assumes at least one page of travel.
		p = Math.max(0, Math.min(p, getChildCount() - 1));
		int delta = p - mCurrentPage;

        int absDelta = Math.max(1, Math.abs(delta));
        int newX = getChildOffset(p);
        int scrollDelta = newX - getRelativeChildOffset(p) - mUnboundedScrollX;

        // Adds 100 ms per page plus 100: a 3 page jump gives 400 ms, and with zero velocity the
        // else branch below adds 100 more, for 500 ms.
        int duration = (absDelta + 1) * 100;
        
        if (!mScroller.isFinished()) {
        	mScroller.abortAnimation();
        }
        
        // Immediate snaps overshoot less the further they travel, 1.3 / 3 ≈ 0.43 for 3 pages;
        // other scrolls use d = 0, a plain cubic ease-out with no overshoot.
        if (immediate) {

            ((SmoothScrollInterpolator) mScrollInterpolator).d = absDelta > 0 ? 1.3f / absDelta : 1.3f;
        } else {
            ((SmoothScrollInterpolator) mScrollInterpolator).d = 0;
        }
        

        int velocity = 0;

        if (velocity > 0) {
            duration += (duration / (velocity / mScrollVelocity)) * mScrollFactor;
        } else {
            duration += 100;
        }
        
        startPageScroll(p, scrollDelta, duration);
	}
	
	@Override
	protected void snapToPage(int page) {
		if (mScrollMode == SCROLL_MODE_BASE) {
			super.snapToPage(page);
			return;
		}
        scrollToPage(page, false);
    }

	@Override
	public void computeScroll() {
		if (mScrollMode == SCROLL_MODE_BASE) {
			super.computeScroll();
			return;
		}
        // Only while the base scroller is idle and the finger scrolls: moves toward mTouchX by a
        // time-dependent factor of the remaining distance e.
        if (!computeScrollHelper() && mTouchState == TOUCH_STATE_SCROLLING) {
            float now = System.nanoTime() / 1E09F;
            float newPos = (float) Math.exp((now - mSmoothingTime) / DECAY_CONSTANT);
            float e = (mTouchX - mUnboundedScrollX);
            scrollTo(Math.round(mUnboundedScrollX + e * newPos), getScrollY());
            mSmoothingTime = now;
            // Keeps requesting frames until the remaining gap is within one pixel either way.
            if (e > 1.f || e < -1.f) {
                invalidate();
            }
        }
    }
	
	public static final class SmoothScrollInterpolator implements Interpolator {
		float d = 1.3f;
	    // Interpolation equation used: ((t-1)^2 * ((d+1) * (t-1) + d)+1)

	    @Override
	    public float getInterpolation(float t) {
	        // Shifted so t = 0 maps to 0 and t = 1 to 1; with d = 1.3, t = 0.8 gives 0.04 × 0.84 +
	        // 1 ≈ 1.034, overshooting before settling.
	        t -= 1.0f;
	        return t * t * ((d + 1) * t + d) + 1.00f;
	    }
	}
}
