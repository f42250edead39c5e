/*
 * The root layout of the lock screen overlay shows a clock, a date, four quick-launch app icons
 * and a lock icon. On wide layouts it adds a two-page ViewPager whose first page is a
 * swipe-to-dismiss notification list. A touch on an icon records its id, and GestureLayout
 * progress callbacks then select that app, reset on idle, or on full progress prune stale
 * notifications and hide the overlay through LockScreenService. Attach and detach register and
 * unregister the time receiver and the quick-launch observer, and each attach starts the app load
 * whose result arrives in onAppsLoaded. Background images are decoded by BitmapLoadTask into
 * bitmapCache, and a request made before the view is measured is held in pendingImage until the
 * next draw. The static sAnimating flag holds icon updates back while a swipe is running.
 */
package com.albelio.launcher.lockscreen.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.ext.model.BaseModel;
import com.albelio.launcher.ext.model.NotificationInfo;
import com.albelio.launcher.ext.ui.view.GestureLayout;
import com.albelio.launcher.lockscreen.core.LockScreenService;
import com.albelio.launcher.lockscreen.observer.LockScreenReceiver;
import com.albelio.launcher.lockscreen.widgets.DigitalClock;
import com.albelio.launcher.lockscreen.widgets.EnhancedListView;
import com.albelio.launcher.wallpaper.LockscreenBgActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AdapterCallback;
import unnamed.AppListListener;
import unnamed.BackgroundExecutor;
import unnamed.IconCache;
import unnamed.NotificationAdapter;
import unnamed.NotificationCache;
import unnamed.PageSelectEvent;
import unnamed.PreviewPagerAdapter;
import unnamed.PrefsWriter;
import unnamed.QuickLaunchApps;
import unnamed.QuickLaunchLoadTask;
import unnamed.SharedInstanceHolder;
import unnamed.StaleNotificationFilter;
import unnamed.ToastHelper;

/**
 * Main view for LockScreenService
 *
 */
@SuppressWarnings("deprecation")
public class LockView extends RelativeLayout
    implements GestureLayout.GestureCallback, AppListListener {

    private static final String TAG = LockView.class.getSimpleName();

    /**
     * This is the context given to the constructor. Only when it is a LockScreenService do the
     * overlay hide and animation reset calls happen.
     */
    Context context;

    // Static flag to indicate swipe status.
    // This is a shared flag by all instances
    // of LockView.
    public static boolean sAnimating = false;

    // Pending app icons to be displayed
    private Runnable pendingIconLoader;

    private static final int ANIMATION_INTERVAL = 300;

    /**
     * The key is the source string passed to setBackgroundImage. BitmapLoadTask both reads and
     * fills this cache.
     */
    LruCache<String, Bitmap> bitmapCache;
    /**
     * Alpha of the black layer drawn in dispatchDraw, from 0 to 119. It changes only on wide
     * layouts, through setCoverLayerAlpha.
     */
    private int coverAlpha;

    private TextView dateView;
    private DigitalClock clock;
    /**
     * The four quick-launch slots are filled in initViews, and onAppsLoaded caps the number of
     * icons it loads at this length.
     */
    private ImageView[] iconViews = new ImageView[4];
    private ImageView lockIcon;

    private TextView activityView;
    private ImageView animationArrow;

    public NotificationAdapter adapter;
    private QuickLaunchApps quickLaunchApps;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Holds the latest background request made while the view had no measured size. dispatchDraw
     * consumes it.
     */
    private PendingImage pendingImage;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow. It gates clock updates in
     * timeReceiver and smooth scrolling in syncPagerPosition.
     */
    private boolean attached;

    public ViewPager pager;
    EnhancedListView appList;
    /**
     * Page 0 is the notification list and page 1 is the empty page, following the order of
     * viewList in initViews.
     */
    public int pageIndex = 0;
    /**
     * The first visible list position seen by the previous onScroll call, used to work out which
     * rows were scrolled past.
     */
    private int lastScrollPos = 0;

    // id of touch event
    private int touchedId;

    /**
     * We use ONE shared touch listener for all icon views.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN is handled. It records the view id for selectIcon and
            // resetTouchedAlpha and dims the icon to 0.6. Returning false leaves the event
            // unconsumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchedId = view.getId();
                    if (view instanceof ImageView) {
                        ((ImageView)view).setAlpha(0.6f);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Receives time related broadcasts.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // TIME_CHANGED and TIMEZONE_CHANGED are in both groups, so they refresh the clock and
            // the date. TIME_TICK and LOCALE_CHANGED refresh only the clock, and only while
            // attached. DATE_CHANGED refreshes only the date.
            if (Intent.ACTION_TIME_TICK.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_LOCALE_CHANGED.equals(action)) {

                if (attached) {
                    clock.updateTime();
                }
            }

            if (Intent.ACTION_DATE_CHANGED.equals(action)
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateDate();
            }
        }
    };

    private EnhancedListView.ItemListener itemClickListener = new EnhancedListView.ItemListener() {
        @Override
        public final void onItemClick(int position) {
            // The item is read at click time and captured, so the delayed removal and open act on
            // this notification even if positions shift during the 400 ms wait. The dismiss
            // broadcast is sent only when the notification carries a content intent.
            final NotificationInfo info = (NotificationInfo) adapter.getItem(position);
            LauncherApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    adapter.removeItem(info);
                    NotificationCache.getInstance().openNotification(info);
                    if (info != null && info.contentIntent != null) {
                        LockView.this.context.sendBroadcast(new Intent("com.lockscreen.dismiss"));
                    }
                }
            }, 400);
        }

        @Override
        public final void onDoubleTap() {
           ToastHelper.show("Double tap to open!");
        }
    };

    private EnhancedListView.SwipeFilter swipeFilter = new EnhancedListView.SwipeFilter() {
        @Override
        public final boolean isSwipeBlocked(int position) {
            NotificationInfo info = (NotificationInfo) adapter.getItem(position);
            // Rows with remote views (the music players' ongoing ones), and positions with no item,
            // cannot be swiped away.
            return info == null || info.remoteViews != null;
        }
    };

    /**
     * Dismiss callback of the list. We use this to remove the notification
     * from notification cache and remove it from local item list.
     */
    private EnhancedListView.DismissCallback dismissCallback = new EnhancedListView.DismissCallback() {
        @Override
        public final EnhancedListView.Undoable onDismiss(int position) {
            // The item is removed from the list adapter first and then from the shared cache, so
            // the row disappears even though the cache also has listeners.
            final NotificationInfo info = (NotificationInfo) adapter.getItem(position);
            adapter.removeItem(info);
            NotificationCache.getInstance().removeNotification(info);
            return null;
        }
    };

    private View.OnClickListener wallpaperClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            showWallpaperMenu(v);
        }
    };

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        quickLaunchApps = new QuickLaunchApps();
        quickLaunchApps.lockView = this;
        // 1024 * 1024 * 2 = 2,097,152 bytes of bitmaps at most.
        int maxMemory = 1024 * 1024 * 2;
        // sizeOf returns bytes, so the limit counts bitmap memory rather than entries. For
        // example, a 540x960 ARGB_8888 bitmap takes 2,073,600 bytes, almost the whole budget.
        bitmapCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every dispatched event (down, each move, up) starts the arrow animation if it is stopped
        // and posts another ArrowFrameChecker. The checker stops the animation on its last frame
        // and otherwise checks again every 300 ms. The arrow drawable must be an
        // AnimationDrawable, or this cast throws.
        AnimationDrawable animation = (AnimationDrawable)animationArrow.getDrawable();
        if (!animation.isRunning()) {
            animation.start();
        }
        postDelayed(new ArrowFrameChecker(this, animation, animation), ANIMATION_INTERVAL);
        return super.dispatchTouchEvent(event);
    }

    /**
     * onPageScrolled calls this on every scroll step, so pageIndex tracks the pager while the user
     * drags.
     */
    public void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * Draw the cover layer.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer is drawn before super.dispatchDraw, so it covers the background but not the
        // child views. An alpha of 0 leaves the background untouched.
        canvas.drawARGB(coverAlpha, 0, 0, 0);

        // Drawing follows measurement, so by this point setBackgroundImage normally sees a nonzero
        // size and starts the load instead of storing the request again.
        if (pendingImage != null) {
            setBackgroundImage(pendingImage.slot, pendingImage.source);
            pendingImage = null;
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Called when inflate() is finished.
     * Initialize view references.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation has finished, so the lookups in initViews run
        // here rather than in the constructor.
        initViews();
    }

    @Override
    public final void onGestureProgress(int gest, float progress) {
        // Progress exactly 0 means gest 0 is an idle reset and gest 1 is the start of a swipe,
        // which marks sAnimating, posts a PageSelectEvent and picks the app under the recorded
        // touch. Progress of 1 or more completes the unlock. Values strictly between 0 and 1 do
        // nothing.
        if (progress == 0) {
            if (gest == 0) {
                onSwipeIdle();
            } else if (gest == 1) {
                sAnimating = true;
                SharedInstanceHolder.getInstance().post(new PageSelectEvent());
                selectIcon(touchedId);
            }
        } else if (progress >= 1) {
            // These are the same steps as releaseLock, plus clearing sAnimating, so onAppsLoaded
            // can again update the icons directly.
            NotificationCache cache = NotificationCache.getInstance();
            cache.removeStale(new StaleNotificationFilter(cache));
            if (context instanceof LockScreenService) {
                ((LockScreenService)context).hideOverlay();
            }
            sAnimating = false;
        }
    }

    /**
     * Callback for gesture layout.
     */
    private void onSwipeIdle() {
        // A swipe that did not unlock picks no app.
        quickLaunchApps.select(-1);
        // ResetAnimation goes through the main handler rather than running inline inside the
        // gesture callback.
        if (context instanceof LockScreenService) {
            LockScreenService service = (LockScreenService)context;
            LauncherApplication.mainHandler.post(new LockScreenService.ResetAnimation(service));
        }
        sAnimating = false;
        // Icons loaded while a swipe was running were held back by onAppsLoaded and are applied
        // now. The field keeps its value, so each later idle callback posts the same loader again.
        if (pendingIconLoader != null) {
            post(pendingIconLoader);
        }
    }

    @Override
    public final void resetTouchedAlpha() {
        // Only the view dimmed on ACTION_DOWN is restored. An id that matches none of the five
        // icon views changes nothing.
        switch (touchedId) {
            case R.id.iv_1:
                iconViews[0].setAlpha(1f);
                break;
            case R.id.iv_2:
                iconViews[1].setAlpha(1f);
                break;
            case R.id.iv_3:
                iconViews[2].setAlpha(1f);
                break;
            case R.id.iv_4:
                iconViews[3].setAlpha(1f);
                break;
            case R.id.iv_lock:
                lockIcon.setAlpha(1f);
                break;
        }
        // The gesture is over: a later one that starts off the icons picks none of them.
        touchedId = 0;
    }

    /**
     * Initialize view references.
     */
    private void initViews() {
       // Each of these ids must exist in the inflated layout. The loop and setOnTouchListener
       // calls below assume every lookup returned a view.
       dateView = (TextView)findViewById(R.id.date);
       activityView = (TextView)findViewById(R.id.txt_activity);
       clock = (DigitalClock)findViewById(R.id.clock);

       iconViews[0] = (ImageView)findViewById(R.id.iv_1);
       iconViews[1] = (ImageView)findViewById(R.id.iv_2);
       iconViews[2] = (ImageView)findViewById(R.id.iv_3);
       iconViews[3] = (ImageView)findViewById(R.id.iv_4);

       lockIcon = (ImageView)findViewById(R.id.iv_lock);
       animationArrow = (ImageView)findViewById(R.id.animation_arrow);
       for (ImageView view : iconViews) {
           view.setOnTouchListener(touchListener);
       }

       lockIcon.setOnTouchListener(touchListener);
       findViewById(R.id.set_wallpapaer).setOnClickListener(wallpaperClickListener);

       // Only wide layouts get the pager, the notification list and the cover layer. Elsewhere
       // pager and appList stay null, which syncPagerPosition and refresh check before use.
       if (LauncherApplication.isWideLayout()) {
           pager = (ViewPager)findViewById(R.id.viewpager);
           pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

               /**
                * Set page index and restart the arrow animation when a page is selected.
                */
               @Override
               public void onPageSelected(int position) {
                   setPageIndex(position);
                   startArrowAnimation();
               }

               /**
                * Set page index when scroll the view pager.
                */
               @Override
               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                   // On page 0 the cover alpha is 119 * (1 - offset). An offset of 0 gives 119,
                   // 0.5 gives 59, and the cover reaches 0 as page 1 comes in. Any position of 1
                   // sets it straight to 0.
                   setPageIndex(position);
                   if (position != 1) {
                       float progress = 1.0f - positionOffset;
                       setCoverLayerAlpha(progress);
                   } else {
                       setCoverLayerAlpha(0);
                   }
               }
             });
           initAppList();

           // Page 0 is the notification list and page 1 is an empty LinearLayout, so swiping to
           // page 1 shows the bare lock screen. An offscreen limit of 2 keeps both pages alive.
           List<View> viewList = new ArrayList<>();
           viewList.add(appList);
           LinearLayout dummyLayout = new LinearLayout(getContext());
           dummyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
           viewList.add(dummyLayout);
           pagerAdapter = new PreviewPagerAdapter(viewList);
           pager.setAdapter(pagerAdapter);
           pager.setOffscreenPageLimit(2);
       }
       findViewById(R.id.apps).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public final void startArrowAnimation() {
        // This does the same as dispatchTouchEvent. Each call adds its own checker, so several
        // checkers can be pending at once, each reposting until the last frame.
        AnimationDrawable animation = (AnimationDrawable)animationArrow.getDrawable();
        if (!animation.isRunning()) {
            animation.start();
        }
       postDelayed(new ArrowFrameChecker(this, animation, animation), ANIMATION_INTERVAL);
    }

    public final void syncPagerPosition() {
        if (pager != null) {
            // Both operands are plain booleans, so & gives the same result as &&. The pager
            // scrolls smoothly only when the view is attached and the screen is on, and otherwise
            // jumps straight to pageIndex.
            boolean smoothScroll = attached & LockScreenReceiver.isScreenOn();
            pager.setCurrentItem(pageIndex, smoothScroll);
            // Only on the list page, and only inside the service, is the list also moved back to
            // its first row.
            if (pageIndex == 0 && getContext() instanceof LockScreenService) {
                appList.setSelection(0);
            }
            pager.postInvalidate();
        }
    }

    /**
     * Initialize app notification list.
     */
    private void initAppList() {
        // The anonymous subclass ties the adapter to the cache's listeners to the list's window
        // lifetime. It registers on attach, skipping the add if the adapter is already present so
        // it is not listed twice, and removes it on detach.
        appList = new EnhancedListView(context, this.itemClickListener, this.swipeFilter) {
            @Override
            protected final void onAttachedToWindow() {
                super.onAttachedToWindow();

                NotificationCache cache = NotificationCache.getInstance();
                if (adapter != null && !cache.listeners.contains(adapter)) {
                    cache.listeners.add(adapter);
                }

                // While detached the adapter is not among the listeners, so each attach copies the
                // items from the cache again and redraws the list.
                adapter.items = NotificationCache.getInstance().copyNotifications(adapter.items);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected final void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                if (adapter != null) {
                    NotificationCache.getInstance().listeners.remove(adapter);
                }
            }
        };
        // The callback is set before swiping is enabled because both checks on dismissCallback, in
        // the scroll listener and at the end of this method, throw when it is null.
        appList.dismissCallback = dismissCallback;
        // CustomViewPager finds the list by this id.
        appList.setId(R.id.enhanced_list);
        adapter = new NotificationAdapter(context);
        appList.setAdapter(adapter);
        appList.setOnScrollListener(new AbsListView.OnScrollListener() {
             @Override
             public final void onScrollStateChanged(AbsListView view, int scrollState) {
                 switch (scrollState) {
                     // Swipe-to-dismiss is off while the list is being dragged or flung and comes
                     // back on at idle, so a row cannot be dismissed mid-scroll.
                     case SCROLL_STATE_TOUCH_SCROLL:
                     case SCROLL_STATE_FLING:
                         appList.swipeEnabled = false;
                         return;
                     case SCROLL_STATE_IDLE:
                         if (appList.dismissCallback == null) {
                             throw new IllegalStateException("You must pass an OnDismissCallback to the list before enabling Swipe to Dismiss.");
                         }
                         appList.swipeEnabled = true;
                         return;
                 }
             }

             @Override
             public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                 // Rows scrolled past are marked as no longer new. Scrolling down from
                 // lastScrollPos 2 to first 5 marks rows 2, 3 and 4. Scrolling up from 10 to first
                 // 6 with 3 visible marks row 9. A null item or an index past the count returns
                 // early, which also skips updating lastScrollPos.
                 if (lastScrollPos == firstVisibleItem) {
                     return;
                 }
                 int trend = firstVisibleItem - lastScrollPos > 0 ? -1 : 1;
                 switch (trend) {
                     case 1:
                         for (int i = firstVisibleItem + visibleItemCount; i < lastScrollPos; i++) {
                             if (i > adapter.getCount()) {
                                 return;
                             }
                             NotificationInfo item = (NotificationInfo) adapter.getItem(i);
                             if (item == null) {
                                 return;
                             } else {
                                 item.isNew = false;
                             }
                         }
                        break;
                     default:
                       for (int i = lastScrollPos; i < firstVisibleItem; i++) {
                           if (i > adapter.getCount()) {
                               return;
                           }
                           NotificationInfo item = (NotificationInfo) adapter.getItem(i);
                           if (item == null) {
                               return;
                           } else {
                               item.isNew = false;
                           }
                       }
                       break;
                 }
                     lastScrollPos = firstVisibleItem;
             }
           });
        adapter.animationDuration = 500;
        adapter.callback = new AdapterCallback() {
            @Override
            public final void onItemRemoved() {
            }

            @Override
            public final void onListReset() {
                // onListReset and onListRefresh act the same way: they return the pager to the
                // list page if needed, then move the list to its first row 100 ms later, checking
                // that appList still exists.
                if (pageIndex != 0) {
                    pageIndex = 0;
                    syncPagerPosition();
                }
                // scroll the list back to the top shortly after
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appList != null) {
                            appList.setSelection(0);
                        }
                    }
                }, 100);
            }

            @Override
            public final void onListRefresh() {
                if (pageIndex != 0) {
                    pageIndex = 0;
                    syncPagerPosition();
                }
                // scroll the list back to the top shortly after
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appList != null) {
                            appList.setSelection(0);
                        }
                    }
                }, 100);
            }
        };
        appList.undoStyle = EnhancedListView.UndoStyle.SINGLE_POPUP;
        appList.undoTimeout = 800;
        if (appList.dismissCallback == null) {
            throw new IllegalStateException("You must pass an OnDismissCallback to the list before enabling Swipe to Dismiss.");
        }
        appList.swipeEnabled = true;
        appList.swipeDirection = EnhancedListView.SwipeDirection.END;
        appList.swipingLayoutId = R.id.swiping_layout;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        appList.setLayoutParams(layoutParams);
    }

    /**
     * Updates the date string.
     */
    private void updateDate() {
        // The country CN uses a full-width comma and a 日 suffix. Other locales give "short
        // weekday, long month day-number", and the whole text is upper-cased in the default
        // locale.
        Calendar calendar = Calendar.getInstance();
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            String dateDescription = "CN".equals(getContext().getResources().getConfiguration().locale.getCountry()) ? "%s，%s %d日" : "%s, %s %d";
            String dateText = String.format(dateDescription, day, month, dayOfMonth);
            dateView.setText(dateText.toUpperCase());
    }

    /**
     * Notifies NotificationAdapter for data set change.
     */
    public final void refresh() {
        // On narrow layouts adapter and appList are null and only the clock, the date and the
        // arrow animation refresh. The clock updates here whether or not the view is attached.
        if (adapter != null) {
            adapter.items = NotificationCache.getInstance().copyNotifications(adapter.items);
            adapter.notifyDataSetChanged();
        }
            clock.updateTime();
            updateDate();
        if (appList != null) {
            appList.setSelection(0);
        }
        startArrowAnimation();
    }

    /**
     * Cleans up cached notifications and hides the lock screen overlay.
     */
    public final void releaseLock() {
        // These are the same cache pruning and overlay hiding as a completed gesture in
        // onGestureProgress, but sAnimating is left unchanged.
        NotificationCache cache = NotificationCache.getInstance();
        cache.removeStale(new StaleNotificationFilter(cache));
        if (context instanceof LockScreenService) {
           ((LockScreenService)context).hideOverlay();
        }
    }

    private void selectIcon(int iconId) {
        // The index stays -1 when the touch was on the lock icon, or when touchedId was cleared to
        // 0 by resetTouchedAlpha. That is the same "no app" value that onSwipeIdle passes.
        int iconIdx = -1;
        switch (iconId) {
            case R.id.iv_1:
                iconIdx = 0;
                break;
            case R.id.iv_2:
                iconIdx = 1;
                break;
            case R.id.iv_3:
                iconIdx = 2;
                break;
            case R.id.iv_4:
                iconIdx = 3;
                break;
        }
        quickLaunchApps.select(iconIdx);
    }

    /**
     * Load app icon and put it onto view.
     */
    private static void loadAppIcon(ImageView target, AppSortModel app) {
        // IconCache is looked up by an explicit intent built from the app's package and class
        // names.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app.pkgName, app.clsName));
        target.setImageBitmap(IconCache.getInstance().getIcon(intent));
    }

    public void setCoverLayerAlpha(float progress) {
        // A progress of 1 gives 119, 0.5 gives 59 and 0 gives 0. postInvalidate can be called off
        // the UI thread, and it is skipped when the alpha has not changed.
        int alpha = (int) (119.0f * progress);
        if (LauncherApplication.isWideLayout()) {
            if (alpha != coverAlpha) {
                coverAlpha = alpha;
                postInvalidate();
            }
        }
    }

    public void setActivityType(int type) {
    }

    public final void setBackgroundImage(int slot, String source) {
        // Before the first layout both sizes are 0. The request is then stored, with the latest
        // call winning, and replayed from dispatchDraw. Otherwise the bitmap is decoded at the
        // measured size, for example 1080x1920, and BitmapLoadTask shrinks it if a decode fails.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w == 0 || h == 0) {
            if (pendingImage == null) {
                pendingImage = new PendingImage(slot, source);
            } else {
                pendingImage.source = source;
                pendingImage.slot = slot;
            }
        } else {
            pendingImage = null;
            BackgroundExecutor.runWithResult(new BitmapLoadTask(this, w, h, source, slot));
        }
    }

    private void showWallpaperMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        // Item ids 0 and 1 in group 100 are the values the click listener switches on.
        popupMenu.getMenu().add(100, 0, 0, getContext().getString(R.string.action_lockscreen_bg));
        popupMenu.getMenu().add(100, 1, 0, getContext().getString(R.string.disable_lockscreen));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case 0:
                        Intent intent = new Intent(context, LockscreenBgActivity.class);
                        intent.putExtra("EXTRA_LOCKSCREEN", true);
                        // FLAG_ACTIVITY_NEW_TASK is needed because context may be a service, not
                        // an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case 1:
                        showDisableDialog();
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void showDisableDialog() {
        // The ContextThemeWrapper supplies a dialog theme the service context lacks.
        // TYPE_SYSTEM_ALERT lets the dialog window open from this view without an activity, which
        // requires the system alert window permission.
        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(),
                android.R.style.Theme_Holo_Light_Dialog))
                .setTitle(getContext().getString(R.string.disable_lockscreen_title))
                .setMessage(getContext().getString(R.string.disable_lockscreen_message))
                .setPositiveButton(getContext().getString(R.string.disable_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stopping the service and saving the ENABLE_LOCKSCREEN flag come
                                // before releaseLock, which then prunes the cache and hides the
                                // overlay.
                                Intent intent = new Intent(context, LockScreenService.class);
                                context.stopService(intent);

                                PrefsWriter.saveBoolean("ENABLE_LOCKSCREEN", false, false);
                                releaseLock();
                            }
                        }).setNegativeButton(getContext().getString(R.string.disable_no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    @Override
    public final void onAppsLoaded(final List<? extends BaseModel> apps) {
        // The loader fills at most the four icon slots in list order and loads none for a null
        // list. Its elements must be AppSortModel, or the cast throws.
        pendingIconLoader = new Runnable() {
            @Override
            public void run() {
                int count = 0;
                if (apps != null) {
                    count = apps.size();
                }

                if (count > iconViews.length) {
                    count = iconViews.length;
                }

                for (int i = 0; i < count; i++) {
                    loadAppIcon(iconViews[i], (AppSortModel)apps.get(i));
                }
            }
        };

        // While a swipe is running the loader is kept for onSwipeIdle. Otherwise it is posted to
        // this view's queue and the field is cleared.
        if (!sAnimating) {
            post(pendingIconLoader);
            pendingIconLoader = null;
        }
    }

    /**
     * Only the latest deferred background request is kept, and setBackgroundImage overwrites these
     * fields in place.
     */
    final class PendingImage {
        int slot;
        String source;

        private PendingImage(int slot, String source) {
            this.slot = slot;
            this.source = source;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The observer is added on every attach and removed in onDetachedFromWindow, keeping the
        // two in pairs.
        quickLaunchApps.source.observers.add(quickLaunchApps);

        attached = true;

        // Check if any icon needs to turn back to normal
        LauncherApplication.mainHandler.post(new Runnable() {
             @Override
             public void run() {
                 // resetIconAlpha restores all five icon views, not only the one last touched.
                 resetIconAlpha();
             }
        });

        // Register time receivers.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // This registration is paired with unregisterReceiver in onDetachedFromWindow. TIME_TICK,
        // sent each minute, reaches only receivers registered at runtime like this one.
        context.registerReceiver(timeReceiver, intentFilter);

        // The quick-launch apps are loaded off the main thread on every attach.
        BackgroundExecutor.runInBackground(new QuickLaunchLoadTask(quickLaunchApps));

        // Update date text
        updateDate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        quickLaunchApps.source.observers.remove(quickLaunchApps);
        attached = false;
        context.unregisterReceiver(timeReceiver);
    }

    private void resetIconAlpha() {
        for (ImageView view : iconViews) {
            view.setAlpha(1f);
        }
        lockIcon.setAlpha(1f);
    }
}
