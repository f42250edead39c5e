/*
 * A PreviewPagerAdapter that takes its pages from the ArrayList of views given at construction and
 * adds no behaviour of its own.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

/** One page per recommended app view. */
public final class RecommendPagerAdapter extends PreviewPagerAdapter {
    public RecommendPagerAdapter(ArrayList<View> views) {
        super(views);
    }
}
