/*
 * Extends the pager of the verticalviewpager library with two things. The first is a paging touch
 * slop, read once from the device configuration and kept in a protected field. The second is a
 * three-argument setCurrentItem that drops the velocity and forwards to the library's two-argument
 * form.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * The app's vertical pager (the smart bar's): pages stacked top to bottom, each as tall as its
 * adapter's page width tells, swiped up and down (the pager of the verticalviewpager library).
 */
public class InnerVerticalViewPager extends VerticalViewPager {
    /** How far a finger moves before it is a swipe, in pixels. */
    protected int mTouchSlop;

    public InnerVerticalViewPager(Context context) {
        this(context, null);
    }

    public InnerVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paging slop is scaled for the screen density, so the threshold stays the same
        // physical distance on every screen.
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    /**
     * Shows the page, scrolled to it when smoothScroll; the library's pager times the scroll
     * itself, so the velocity is not used.
     */
    public void setCurrentItem(int item, boolean smoothScroll, int velocity) {
        setCurrentItem(item, smoothScroll);
    }
}
