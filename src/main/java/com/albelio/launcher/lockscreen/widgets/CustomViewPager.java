/*
 * A pager that, while deciding whether a nested InnerViewPager may scroll, switches
 * swipe-to-dismiss on or off for the EnhancedListView on the current page. It then returns the
 * parent's canScroll result unchanged, so the toggling is only a side effect.
 */
package com.albelio.launcher.lockscreen.widgets;

import android.content.Context;
import android.support.v4.view.InnerViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.albelio.launcher.R;

public class CustomViewPager extends InnerViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Enables swipe-to-dismiss on the current page's list only when scrolling toward the outer edge
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof InnerViewPager) {
            // The child is looked up at the same index as the current page, which assumes children
            // are in page order. A page without R.id.enhanced_list is left untouched.
            if (this.getChildAt(this.getCurrentItem())!=null) {
                EnhancedListView li = (EnhancedListView) this.getChildAt(this.getCurrentItem()).findViewById(R.id.enhanced_list);
                if (li != null) {
                    if (this.getCurrentItem() == 0 && dx > 0) {
                        // Swiping may only be enabled once the list has a dismiss callback;
                        // otherwise this throws.
                        if (li.dismissCallback == null) {
                            throw new IllegalStateException("You must pass an OnDismissCallback " +
                                    "to the list before enabling Swipe to Dismiss.");
                        }
                        li.swipeEnabled = true;
                    } else if (this.getCurrentItem() == 1 && dx < 0) {
                        if (li.dismissCallback == null) {
                            throw new IllegalStateException("You must pass an OnDismissCallback " +
                                    "to the list before enabling Swipe to Dismiss.");
                        }
                        li.swipeEnabled = true;
                    } else {
                        // Any other page, or a dx of 0, turns swiping off.
                        li.swipeEnabled = false;
                    }
                }
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
