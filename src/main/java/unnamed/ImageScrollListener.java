/*
 * Pauses the Picasso requests tagged with the activity while a fling runs, and resumes them on any
 * other scroll state.
 */
package unnamed;

import android.widget.AbsListView;

import com.albelio.launcher.wallpaper.ImageActivity;
import com.squareup.picasso.Picasso;

/**
 * Holds back a picker's thumbnail loads (the adapters tag them with the activity) while its grid
 * flings, and lets them go on when it slows or stops.
 */
public final class ImageScrollListener implements AbsListView.OnScrollListener {
    private final ImageActivity activity;

    public ImageScrollListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Picasso picasso = Picasso.with(activity);
        // Only a fling pauses; a finger-driven scroll and idle both resume.
        if (scrollState == SCROLL_STATE_FLING) {
            picasso.pauseTag(activity);
        } else {
            picasso.resumeTag(activity);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
