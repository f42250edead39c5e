/*
 * Runs a vertical two-page pager for the launcher. Page 0 is a grid of predicted app icons, four
 * per row, and page 1 is a horizontal pager fed by the notification cache; page 1 is built only
 * when the smart bar feature is enabled. While attached to a window, it listens to the
 * recommendation manager, the user-state manager and the notification cache. It rebuilds the grid
 * whenever predictions change, and it jumps to page 1 while its stored show count is below three.
 * A shared reset job returns the bar to page 0 ten seconds after the last page change, touch or
 * refresh on page 1. It also paints a translucent black cover beneath its pages and swallows the
 * touch that follows a fired long press.
 */
package com.albelio.launcher.smartbar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.InnerVerticalViewPager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.albelio.launcher.R;
import com.albelio.launcher.app.BubbleTextView;
import com.albelio.launcher.app.CellLayout;
import com.albelio.launcher.app.Launcher;
import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.launcher.ext.model.PredictedAppModel;
import com.albelio.launcher.lockscreen.observer.LockScreenReceiver;
import com.albelio.launcher.workspace.userstates.UserStateManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import unnamed.AppLoader;
import unnamed.BackgroundExecutor;
import unnamed.IconCache;
import unnamed.Job;
import unnamed.LongPressHelper;
import unnamed.NotificationAdapter;
import unnamed.NotificationCache;
import unnamed.AdapterCallback;
import unnamed.PrefsWriter;
import unnamed.PreviewPagerAdapter;
import unnamed.RoundedIconDrawable;
import unnamed.ScreenChangeEvent;
import unnamed.SharedInstanceHolder;
import unnamed.SmartPagerAdapter;
import unnamed.UserStateListener;

/**
 * It's the main container for sub layout pages.
 * <p/>
 */
public class SmartBar extends InnerVerticalViewPager implements RecommendAppsManager.Listener, UserStateListener {

    public static final String TAG = SmartBar.class.getSimpleName();

    /**
     * Shared recommendation source; this view joins its listener list only while attached to a
     * window.
     */
    public RecommendAppsManager appsManager;

    /**
     * Stays null unless the feature was enabled during init, and every page-1 path checks it
     * first, so a disabled bar never leaves page 0 on its own.
     */
    public SmartPagerAdapter permissionAdapter;
    /**
     * Posted with a delay on the background executor, and always cancelled before it is reposted,
     * so at most one countdown to page 0 is pending at a time.
     */
    public Job resetTask;

    /**
     * Inner horizontal pager added as the second outer page, so outer index 1 always means this
     * pager.
     */
    public ViewPager pager;

    private PreviewPagerAdapter pagerAdapter;

    private boolean initialized;
    /**
     * Tracks the long-press check that dispatchTouchEvent posts on down and clears on move, up and
     * cancel.
     */
    private LongPressHelper touchGuard;

    /**
     * X position at <em>touch</em> down, used to cancel the long press once the finger moves
     */
    private float downX;
    /**
     * Y position at <em>touch</em> down, used to cancel the long press once the finger moves
     */
    private float downY;
    /**
     * Number of times permission page has show to user
     */
    private int showCount = 0;
    /**
     * Alpha of the cover layer
     */
    private int coverAlpha = 0x16;
    /**
     * Measured height div two
     */
    private int halfHeight;
    /**
     * Saved during init because the secondary pager and the app views are built from it.
     */
    private Context context;
    /**
     * The display area for {@link BubbleTextView} app icons
     */
    public CellLayout cellLayout;
    /**
     * Number of rows in the app grid
     */
    private int rowCount;
    public boolean enabled;


    public SmartBar(Context context) {
        super(context);
        init(context);
    }

    public SmartBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmartBar(Launcher launcher, int rowCount) {
        super(launcher);
        this.rowCount = rowCount;
        init(launcher);
    }

    /**
     * Every constructor calls this once. The two-argument Android constructors never set rowCount,
     * so they reach here with it still 0, while the launcher constructor sets it first.
     */
    private void init(Context context) {
        this.context = context;
        touchGuard = new LongPressHelper(this);

        appsManager = RecommendAppsManager.getInstance();
        /*
         * Use {@link PreviewPagerAdapter} instead of {@link PagerAdapter} to support configurable
         * width for pager view. */
        pagerAdapter = new PreviewPagerAdapter() {
            @Override
            public float getPageWidth(int position) {
                // Guards against the adapter asking for a position beyond the views added so far.
                View view = position < views.size() ? views.get(position) : null;
                if (view == pager) {

                    // not allowed to view more than one row on the secondary page.
                    return 1f / rowCount;
                }
                return super.getPageWidth(position);
            }
        };

        cellLayout = (CellLayout) View.inflate(this.context, R.layout.layout_smartbar, null);
        // The grid is fixed at four columns and uses as many rows as the constructor supplied.
        cellLayout.setGridSize(4, rowCount);

        // Stops a multi-finger touch from being split across two icons in the grid at the same
        // time.
        cellLayout.shortcutsAndWidgets.setMotionEventSplittingEnabled(false);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cellLayout.setLayoutParams(layoutParams);
        // The grid is added first, so it is always outer page 0.
        pagerAdapter.views.add(cellLayout);

        // the permission page is only built when the feature is enabled
        if (LauncherApplication.isSmartBarEnabled()) {
            initPermissionPager();
        }

        // restore times of permission page already showed to user
        showCount = PrefsWriter.prefs.getInt("ShowPermissionTimes", 0);

        setAdapter(pagerAdapter);

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Landing on page 1 by any means restarts the ten-second return timer. If the
                // inner adapter has no items, the bar bounces back to page 0 after 100 ms, so an
                // empty page is never left showing.
                if (position == 1) {
                    if (permissionAdapter != null) {
                        if (resetTask != null) {
                            BackgroundExecutor.cancelPosted(resetTask);

                            // return to the first page later - 10s
                            BackgroundExecutor.postDelayed(resetTask, 1000 * 10);
                        }
                        if (permissionAdapter.getCount() == 0) {

                            // click, no smart page
                            LauncherApplication.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCurrentItem(0, true, halfHeight);
                                }
                            }, 100);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed after every measure pass and passed to every setCurrentItem call in this
        // class, so page jumps use the current size.
        halfHeight = this.getMeasuredHeight() / 2;
    }

    /**
     * Changes only the row count and keeps the grid's current column count. Because the fresh
     * predictions are laid out again, the grid never holds more than the new capacity.
     */
    public void setRowCount(int rowCount) {
        if (this.rowCount != rowCount) {
            this.rowCount = rowCount;
            cellLayout.setGridSize(cellLayout.countX, rowCount);
            ArrayList<PredictedAppModel> list = appsManager.getPredictedApps(true, true);
            cellLayout.removeAllViews();
            populateApps(list);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when the row count differs. A column change with the same row count is ignored.
     */
    public void setGridSize(int countX, int countY) {
        if (this.rowCount != countY) {
            this.rowCount = countY;
            cellLayout.setGridSize(countX, countY);
            ArrayList<PredictedAppModel> appList = appsManager.getPredictedApps(true, true);
            cellLayout.removeAllViews();
            populateApps(appList);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SharedInstanceHolder.getInstance().register(this);
        if (permissionAdapter != null) {
            NotificationCache cache = NotificationCache.getInstance();
            NotificationAdapter adapter = permissionAdapter.adapter;
            if (adapter != null && !cache.listeners.contains(adapter)) {
                cache.listeners.add(adapter);
            }
            // Replaces the adapter's items with a copy from the cache, so notifications that
            // arrived while detached appear at once.
            adapter.items = NotificationCache.getInstance().copyNotifications(adapter.items);
            adapter.notifyDataSetChanged();
        }
        // The grid is cleared and filled again on each attach, so it reflects current predictions
        // even if it missed change events while detached.
        ArrayList<PredictedAppModel> list = appsManager.getPredictedApps(true, true);
        cellLayout.removeAllViews();
        populateApps(list);

        appsManager.listeners.add(this);
        // Registers before fetching, so the onRecommendChanged or onCompleted callback from this
        // fetch is received.
        appsManager.fetchRecommendList();
        UserStateManager userStateManager = UserStateManager.getInstance();
        // The contains check keeps repeated attaches from adding this view twice to the user-state
        // listeners.
        if (!userStateManager.listeners.contains(this)) {
            userStateManager.listeners.add(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each listener registered in onAttachedToWindow is removed here, so a detached bar is not
        // driven by callbacks.
        appsManager.listeners.remove(this);
        SharedInstanceHolder.getInstance().unregister(this);
        UserStateManager userStateManager = UserStateManager.getInstance();
        if (userStateManager.listeners.contains(this)) {
            userStateManager.listeners.remove(this);
        }
        if (permissionAdapter != null) {
            NotificationCache.getInstance().listeners.remove(permissionAdapter.adapter);
        }
    }

    /**
     * Use alpha = {@code percent} * 0x16
     */
    public void setCoverLayerAlpha(float percent) {
        // The value scales the 0x16 (22 of 255) maximum. For example, percent 0.5 gives
        // (int)(22*0.5)=11, and 1.0 restores 22. A redraw is requested only when the integer alpha
        // actually changes, and nothing happens while the feature is disabled.
        int alpha = (int) (0x16 * percent);
        if (LauncherApplication.isSmartBarEnabled()) {
            if (alpha != coverAlpha) {
                coverAlpha = alpha;
                postInvalidate();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The cover is drawn before the children, so it tints the background behind the pages
        // rather than covering the icons.
        canvas.drawARGB(coverAlpha, 0, 0, 0);
        super.dispatchDraw(canvas);
    }

    /**
     * Lay out apps based on given list.
     */
    public final void populateApps(ArrayList applist) {
        // Each app fills the next cell row by row. For example, index 5 lands at column 5%4=1 and
        // row 5/4=1. Items are cast to PredictedAppModel, so the list must hold only those.
        int index = 0;
        int topMargin = getResources().getDimensionPixelSize(R.dimen.smart_bar_top_margin);
        for (int i = 0; i < applist.size(); i++) {
            PredictedAppModel itemInfo = (PredictedAppModel) applist.get(i);

            BubbleTextView shortcut = createAppView(itemInfo);

            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(index % 4, index / 4, 1, 1);
            lp.ignoreOverlap = false;
            lp.topMargin = topMargin;
            // The -1 index appends the view, and 0 is passed as its id.
            cellLayout.addViewToCellLayout(shortcut, -1, 0, lp, true);
            index++;

            // stop once the grid is full
            if (index == rowCount * 4) break;
        }
    }

    private BubbleTextView createAppView(final PredictedAppModel model) {
        BubbleTextView view = (BubbleTextView) View.inflate(context, R.layout.application, null);
        view.setFocusable(false);
        view.setClickable(true);

        if (model.mPredictType != null) {
            switch (model.mPredictType) {
                case SIG_LOCATION:
                    view.setText("");
                    break;
                case TIME:
                    view.setText("");
                    break;
                default:
                    break;
            }
        }

        // prefer the cached label, fall back to the model's label
        final Intent intent = AppLoader.buildIntent(model.pkgName, model.clsName);
        String label = IconCache.getInstance().getLabel(intent);
        String name = TextUtils.isEmpty(label) ? model.appLabel : label;
        // A label unknown to both (an app no longer installed) shows none.
        view.setText(name);

        // The cached bitmap is wrapped in a rounded drawable and placed above the label text.
        Bitmap icon = IconCache.getInstance().getIcon(intent);
        view.setCompoundDrawablesWithIntrinsicBounds(null, new RoundedIconDrawable(icon), null, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] position = new int[2];
                v.getLocationOnScreen(position);
                // Passes the icon's on-screen rectangle with the launch intent, so the launched
                // activity can know where it was opened from.
                intent.setSourceBounds(new Rect(position[0], position[1],
                        position[0] + v.getWidth(), position[1] + v.getHeight()));

                try {
                    AppLoader.startActivity(intent);
                    // Logged with the smart-bar source only after startActivity returns. A failed
                    // start shows a toast and records nothing.
                    AppLoader.launch(model.pkgName, model.clsName,
                            AppLogModel.OPEN_IN_SMARTBAR,
                            AppLoader.sourceOf(model));
                } catch (ActivityNotFoundException suppressed) {
                    // A missing activity gets its own message, and any other failure falls through
                    // to a generic error toast.
                    Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                } catch (Exception unexpected) {
                    Toast.makeText(getContext(), R.string.activity_unknown_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Call <b>only once</b>.
     */
    private void initPermissionPager() {
        // Moves to page 0 only if the bar is not already there, so a late run is harmless.
        resetTask = new Job() {
            @Override
            public void run() {
                if (getCurrentItem() != 0) {
                    setCurrentItem(0, true, halfHeight);
                }
            }
        };
        pager = new ViewPager(context);
        permissionAdapter = new SmartPagerAdapter(context.getApplicationContext());
        // A list reset or refresh brings the notification page into view, while a removed item may
        // send the bar home.
        permissionAdapter.adapter.callback = new AdapterCallback() {
            @Override
            public void onListReset() {
                showSmartPage(true);
            }

            @Override
            public void onItemRemoved() {
                returnToHomeDelayed(true);
            }

            @Override
            public void onListRefresh() {
                showSmartPage(true);
            }
        };
        pager.setAdapter(permissionAdapter);
        // Turns off the overscroll glow at the ends of the inner pager.
        pager.setOverScrollMode(OVER_SCROLL_NEVER);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Works out which page was just left and binds it again through the adapter. Going
                // from page 2 to 1 gives dir 1 and rebinds page 2, and going from 1 to 2 gives dir
                // -1 and rebinds page 1.
                if (lastPosition == position) return; // ignore same selected event
                int dir = lastPosition - position > 0 ? 1 : -1; // direction
                View view = permissionAdapter.views.get(position + dir); // back view
                if (view != null) {
                    permissionAdapter.adapter.onPageBound(view, position + dir);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The inner pager's height wraps its content, while its share of the outer pager comes
        // from getPageWidth.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pager.setLayoutParams(layoutParams);

        // Being the second view added, it becomes outer page 1.
        pagerAdapter.views.add(pager);
    }

    /**
     * Acts only while page 1 is showing. It returns to page 0 after 500 ms if the inner list is
     * empty or the cache reports no new notifications. The animation flag is ANDed with the
     * screen-on state.
     */
    public final void returnToHomeDelayed(final boolean animDisabled) {
        if (getCurrentItem() == 1) {
            if (permissionAdapter != null) {

                // if there are not more items, go back to home page
                if (permissionAdapter.getCount() == 0 || !NotificationCache.getInstance().hasNewNotifications()) {
                    LauncherApplication.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCurrentItem(0, animDisabled & LockScreenReceiver.isScreenOn(), halfHeight);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Animation is kept only while the screen is on. The method makes sure page 1 and its first
     * inner page are showing, then restarts the ten-second return timer, so each list reset or
     * refresh extends the time on page 1.
     */
    private void showSmartPage(boolean animEnabled) {
        if (this.permissionAdapter != null) {
            animEnabled &= LockScreenReceiver.isScreenOn();

            // show smart page
            if (getCurrentItem() != 1) {
                setCurrentItem(1, animEnabled, halfHeight);
            }

            // show notification page(0)
            if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(0, animEnabled);
            }
            if (resetTask != null) {
                BackgroundExecutor.cancelPosted(resetTask);

                // return to the first page later - 10s
                BackgroundExecutor.postDelayed(resetTask, 1000 * 10);
            }
        }
    }

    /**
     * The screen coming on is the user starting to use the phone, off is stopping.
     */
    @Subscribe
    public void onScreenChanged(ScreenChangeEvent event) {
        // An event of type 4 maps to USE, and every other type maps to UNUSE. Any listener,
        // including this view, then reacts through onStateChanged.
        UserStateManager.getInstance().notifyStateChanged(
                event.type == 4 ? UserStateManager.State.USE : UserStateManager.State.UNUSE);
    }

    @Override
    public final void onStateChanged(UserStateManager.State state) {
        if (this.permissionAdapter == null) {
            return;
        }
        switch (state) {
            case USE:
                // Only USE triggers the automatic show. It needs a show count below three, a page
                // that was not dismissed, and at least one item. The page opens after 800 ms, and
                // the count is then raised and saved.
                if (showCount < 3 & !this.permissionAdapter.dismissed)

                    // there are items in the list
                    if (this.permissionAdapter.getCount() > 0) {
                        LauncherApplication.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setCurrentItem(1, true, halfHeight);

                                // increase show count
                                showCount++;

                                // save show count
                                PrefsWriter.prefs.edit().putInt("ShowPermissionTimes", showCount).apply();
                            }
                        }, 800);
                    }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCompleted() {
        if (this.permissionAdapter == null) {
            return;
        }
        // This is the same gated show as the USE state, run when the recommendation manager
        // reports completion.
        if (showCount < 3 & !this.permissionAdapter.dismissed)

            // there are items in the list
            if (this.permissionAdapter.getCount() > 0) {
                LauncherApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentItem(1, true, halfHeight);
                        // increase show count
                        showCount++;

                        // save show count
                        PrefsWriter.prefs.edit().putInt("ShowPermissionTimes", showCount).apply();
                    }
                }, 800);
            }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while page 1 is showing restarts the ten-second return countdown.
        if (getCurrentItem() == 1) {
            if (resetTask != null) {
                BackgroundExecutor.cancelPosted(resetTask);

                // return to the first page later - 10s
                BackgroundExecutor.postDelayed(resetTask, 1000 * 10);
            }
        }

        // After a long press has fired, the next event is consumed and the pending check is
        // cleared. The outer pager and icons therefore never see the rest of that gesture.
        if (touchGuard.hasPerformedLongPress) {
            touchGuard.hasPerformedLongPress = false;
            if (touchGuard.pendingCheck != null) {
                touchGuard.view.removeCallbacks(touchGuard.pendingCheck);
                touchGuard.pendingCheck = null;
            }
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Records the down position, which later move events compare against the touch
                // slop.
                touchGuard.postShortLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // Moving past the pager's touch slop on either axis cancels the pending long-press
                // check, so a drag never counts as a long press.
                if (Math.abs(x - downX) > mTouchSlop || Math.abs(y - downY) > mTouchSlop) {
                    touchGuard.hasPerformedLongPress = false;
                    if (touchGuard.pendingCheck != null) {
                        touchGuard.view.removeCallbacks(touchGuard.pendingCheck);
                        touchGuard.pendingCheck = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchGuard.hasPerformedLongPress = false;
                if (touchGuard.pendingCheck != null) {
                    touchGuard.view.removeCallbacks(touchGuard.pendingCheck);
                    touchGuard.pendingCheck = null;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onRecommendChanged(boolean skipFetch) {
        // The negated skipFetch is passed as the first argument of getPredictedApps, and the grid
        // is then rebuilt from the returned list.
        ArrayList<PredictedAppModel> list = appsManager.getPredictedApps(!skipFetch, true);
        cellLayout.removeAllViews();
        populateApps(list);
    }

    @Override
    public final void onAppLogged(AppLogModel model) {
        // ignore
    }
}
