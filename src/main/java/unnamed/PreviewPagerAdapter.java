/*
 * Shows a list of ready-made views as pager pages; each page is the view itself, added to the
 * pager when shown and removed when dropped.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over a fixed list of views, one page each.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    public List<View> views;

    public PreviewPagerAdapter() {
        // Starts with an empty mutable list that callers can fill later.
        this(new ArrayList<View>());
    }

    public PreviewPagerAdapter(List<View> views) {
        // The list is kept by reference, so changes the caller makes show up after
        // notifyDataSetChanged.
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so page matching is identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The view must not already have a parent; destroyItem detaches it and keeps it in the
        // list so it can be added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
