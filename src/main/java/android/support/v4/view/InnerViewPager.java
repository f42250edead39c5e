/*
 * A ViewPager subclass that only passes both constructors through, so code and layouts can create
 * it under this type.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's ViewPager base for pagers that hold swipeable lists (see CustomViewPager).
 */
public class InnerViewPager extends ViewPager {
    public InnerViewPager(Context context) {
        super(context);
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
