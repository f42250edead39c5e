/*
 * A plain ViewPager subclass that adds only the constructor used when a layout inflates it.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/** The pager of a folder's recommended apps. */
public class CenterViewPager extends ViewPager {
    public CenterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
