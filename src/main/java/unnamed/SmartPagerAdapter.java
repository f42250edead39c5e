/*
 * Adapts the notification list into a pager with at most one page. The pager's count follows the
 * list: the NotificationAdapter's data-set observer calls notifyDataSetChanged here on every list
 * change. The page is a ListView built once and cached in views.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The smart bar's second page: the notification list (its NotificationAdapter, fed by
 * NotificationCache), one page while it holds notifications and none when it is empty.
 */
public class SmartPagerAdapter extends PagerAdapter {
    /** An adapter whose page is bound again when the pager moves away from it. */
    public interface PageAdapter {
        void onPageBound(View view, int position);
    }

    /**
     * Created here and owned by this pager; its changes drive the page count.
     */
    public final NotificationAdapter adapter;
    /** The pages built so far, by position. */
    public final SparseArray<View> views = new SparseArray<View>();
    /** Set once the user has dismissed the page: it is no longer shown on its own. */
    public boolean dismissed;
    private final Context context;

    public SmartPagerAdapter(Context context) {
        this.context = context;
        adapter = new NotificationAdapter(context);
        // With this observer, the first notification raises the count from 0 to 1 and the last
        // removal drops it back.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return adapter.getCount() > 0 ? 1 : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE once the list is empty, so the pager destroys the page instead of
        // keeping a stale one.
        return getCount() > 0 ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the cached ListView, so its adapter and scroll state survive destroy and
        // instantiate.
        View view = views.get(position);
        if (view == null) {
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            view = list;
            views.put(position, view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in views after removal, ready to be added again.
        container.removeView((View) object);
    }
}
