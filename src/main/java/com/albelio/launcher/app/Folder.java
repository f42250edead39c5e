/*
 * Shows a workspace folder as a popup grid of app cells where the user can rename the folder, drag
 * items to reorder them, lock the order, share the folder's packages and browse server
 * recommendations. bind fills the grid from a FolderInfo and registers this view as its listener,
 * so later onItemAdded and onItemRemoved calls keep views, database rows and sort factors in step;
 * bind or setFolderInfo must run before any open, since opening reads the title. animateOpen and
 * animateClose move openState between 0, 1 and 2 and share openCloseAnimator, so only the most
 * recent request starts. Drag and drop runs through the DropTarget and DragSource callbacks, with
 * two DragScroller alarms that defer live reordering and the end of a drag. Per-item sort factors
 * are stored in AppSortDao rows keyed by package, class and folder title, and applySortOrder moves
 * cells to match them. Recommendations are fetched over HTTP and parsed by RecommendFetchTask,
 * which writes its results back into this view.
 */
package com.albelio.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.CenterViewPager;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.model.AppInfo;
import com.albelio.launcher.ext.model.AppLogModel;
import com.albelio.launcher.ext.model.AppRecInfo;
import com.albelio.launcher.ext.model.AppSortModel;
import com.albelio.launcher.ext.model.Category;
import com.albelio.launcher.ext.ui.GalleryActivity;
import com.albelio.launcher.ext.ui.youtube.PlayerViewActivity;
import com.albelio.libraries.http.Client;
import com.albelio.libraries.http.AdidLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AndroidUtils;
import unnamed.AnimationCallback;
import unnamed.Animator2;
import unnamed.AnimatorEndListener;
import unnamed.AnimatorFactory;
import unnamed.ApiConfig;
import unnamed.AppInfoDao;
import unnamed.AllAppsList;
import unnamed.AppLoader;
import unnamed.AppSortDao;
import unnamed.BackgroundExecutor;
import unnamed.BaseDao;
import unnamed.CategoryDao;
import unnamed.CategoryNames;
import unnamed.DragController;
import unnamed.DragScroller;
import unnamed.DragSource;
import unnamed.DropTarget;
import unnamed.FolderInfo;
import unnamed.FolderItem;
import unnamed.IconCache;
import unnamed.ItemInfo;
import unnamed.Job;
import unnamed.KeyHandler;
import unnamed.LauncherAppInfo;
import unnamed.LogHelper;
import unnamed.RecommendPagerAdapter;
import unnamed.RecommendResponseHandler;
import unnamed.RoundedIconDrawable;
import unnamed.TraceHelper;
import unnamed.ToastHelper;
import unnamed.ValueAnimator2;

public class Folder extends FrameLayout implements DropTarget, View.OnClickListener, View.OnLongClickListener, DragSource, FolderInfo.Listener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Static, so it is read from the first Folder's resources and shared by every later instance;
     * bind compares titles against it to decide whether to show an empty name field.
     */
    private static String defaultFolderName;
    private static String hintText;
    /**
     * Used as the id of the add-apps item, which addItemView passes on as its view id.
     */
    private static int maxOrder = Integer.MAX_VALUE;
    /**
     * The sorted package list sent with the last fetch; refreshRecommendations compares it with a
     * fresh getTopPackages result to decide whether the cached results are stale. It stays null
     * until the first fetch.
     */
    private ArrayList<String> topPackages;
    /**
     * Null or empty means refreshRecommendations must fetch; RecommendFetchTask assigns it from
     * its worker, and the pin listener and installed-app filtering change it in place.
     */
    ArrayList<AppRecInfo> recommendations;
    /**
     * Drives the menu's alpha from 0 to 1 over 150 ms; its listener lists are filled in
     * onFinishInflate.
     */
    ValueAnimator2 menuAnimator;
    FolderIcon folderIcon;
    View menuView;
    ImageView shareButton;
    CheckBox lockCheckBox;
    CheckBox recSwitcher;
    CheckBox menuCheckBox;
    private final IconCache iconCache;
    protected CellLayout content;
    protected DragController dragController;
    protected FolderInfo folderInfo;
    private final LayoutInflater inflater;
    private SharedPreferences lockPrefs;
    private Drawable savedDrawable;
    private SharedPreferences recPrefs;
    View recView;
    View firstSeparator;
    View editNameButton;
    View editNameFrame;
    CenterViewPager recPager;
    ProgressBar progressBar;
    protected ScrollView scrollView;
    private int countX;
    private int countY;
    private int maxItems;
    private boolean menuOpen;
    InputMethodManager inputMethodManager;
    private int animDuration;
    protected Launcher launcher;
    private float scaleOriginX;
    private float scaleOriginY;
    private ObjectAnimator openCloseAnimator;
    /**
     * Set when an item is added and cleared once applySortOrder has run.
     */
    public boolean orderChanged;
    private ArrayList<AppSortModel> sortModels;
    private AppInfoDao appInfoDao;
    private AppSortDao sortDao;
    private CategoryDao categoryDao;
    /**
     * Stamped on each successful response; refreshRecommendations discards results older than ten
     * hours.
     */
    long lastFetchTime;
    /**
     * Keeps refreshRecommendations from starting a second request while one is in flight; both
     * response callbacks clear it.
     */
    private boolean fetching;
    private RecommendPagerAdapter recAdapter;
    /**
     * Height of the recommendation strip that positionOnScreen adds to the popup height; it is 0
     * while the strip is hidden.
     */
    private int recHeight;
    /**
     * The item picked up by a long click; while set, onItemRemoved ignores it and getItemViews can
     * leave it out.
     */
    private FolderItem draggedItem;
    private View draggedView;
    /**
     * Add-apps pseudo item (type 5), kept across opens and given a fresh cell each time the button
     * is added.
     */
    private FolderItem addAppsItem;
    public FolderEditText nameEdit;
    /**
     * Set by replaceFolderWithFinalItem as soon as it starts, before any destroy animation ends.
     */
    boolean folderDestroyed;
    /**
     * Marks cachedViews as stale; any change to the grid must set it so that getItemViews rebuilds
     * its list.
     */
    boolean dirty;
    /**
     * Set by onDrop when the dragged item lands back in this folder, so the following onItemAdded
     * leaves placement to onDrop.
     */
    boolean itemPlaced;
    /**
     * Cell under the drag centre, written by onDragOver and used as the target of realTimeReorder.
     */
    private int[] dropCell;
    /**
     * Last cell for which a hover alarm was scheduled; -1 in both slots forces the next onDragOver
     * to schedule one.
     */
    private int[] lastDropCell;
    /**
     * Current empty cell of the dragged item; realTimeReorder moves it along with the shifted
     * items and onDrop puts the item back there.
     */
    private int[] draggedItemPosition;
    /**
     * Alarm that runs hoverCallback 50 ms after the drag centre settles on a new cell.
     */
    private DragScroller hoverScroller;
    /**
     * Alarm that runs dropCallback when a drag leaves the folder; onDragEnter cancels it if the
     * drag comes back.
     */
    private DragScroller dropScroller;
    private Rect scratchRect;
    boolean dragActive;
    /**
     * Set by finishClose when a drag ends with at most one item view left; onDropCompleted then
     * replaces the folder by its last item.
     */
    private boolean pendingIconAnim;
    /**
     * Set when a failed drop found the drop alarm still pending.
     */
    private boolean needsIconUpdate;
    ArrayList<AppRecInfo> shownRecs;
    boolean itemDropped;
    /**
     * Measured once in onFinishInflate; both the drag hit test and the popup height account for
     * the name field above the grid.
     */
    private int nameEditHeight;
    boolean editingName;
    /**
     * Per-folder choice to show recommendations, read from the folder_rec preferences by title and
     * toggled by recSwitcher.
     */
    boolean recVisible;
    private ActionMode.Callback menuCallback;
    AnimationCallback dropCallback;
    AnimationCallback hoverCallback;
    /**
     * -1 before the first open, 0 when prepared or closed, 1 while an open or close animation
     * runs, 2 once fully open.
     */
    private int openState;
    /**
     * Set when a resize had to wait (during an animation or after a drag); finishClose performs
     * it.
     */
    private boolean needsRelayout;
    /**
     * List returned by getItemViews; it is rebuilt in place, so callers holding it see it change
     * on the next rebuild.
     */
    private ArrayList<View> cachedViews;

    /**
     * Sets up drag, menu and animation state and reads the grid limits; child views are looked up
     * later in onFinishInflate.
     */
    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        openState = -1;
        needsRelayout = false;
        cachedViews = new ArrayList<View>();
        dirty = false;
        itemPlaced = false;
        dropCell = new int[2];
        lastDropCell = new int[2];
        draggedItemPosition = new int[2];
        hoverScroller = new DragScroller();
        dropScroller = new DragScroller();
        scratchRect = new Rect();
        dragActive = false;
        pendingIconAnim = false;
        needsIconUpdate = false;
        itemDropped = false;
        editingName = false;
        recVisible = true;
        // Returning false from onCreateActionMode stops the selection action mode, so the name
        // field never shows a cut, copy and paste bar.
        menuCallback = new ActionMode.Callback() {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        };
        // Shifts the grid so the dragged item's empty cell moves to the hovered cell.
        hoverCallback = new AnimationCallback() {

            @Override
            public void onAlarm() {
                realTimeReorder(draggedItemPosition, dropCell);
            }
        };
        // Fires after a drag leaves the folder and closes the folder so the drag can go on outside
        // it.
        dropCallback = new AnimationCallback() {

            @Override
            public void onAlarm() {
                endDrag();
            }
        };
        setAlwaysDrawnWithCacheEnabled(true);
        setDrawingCacheEnabled(true);
        inflater = LayoutInflater.from(context);
        iconCache = ((LauncherApplication) context.getApplicationContext()).iconCache;
        Resources resources = getResources();
        shownRecs = new ArrayList<AppRecInfo>();
        countX = resources.getInteger(R.integer.folder_max_count_x);
        countY = resources.getInteger(R.integer.folder_max_count_y);
        maxItems = resources.getInteger(R.integer.folder_max_num_items);
        // A negative value in any resource means the grid takes the workspace size; for example 4
        // by 4 workspace cells give at most 16 items.
        if ((countX < 0) || (countY < 0) || (maxItems < 0)) {
            countX = LauncherModel.getCellCountX();
            countY = LauncherModel.getCellCountY();
            maxItems = countX * countY;
        }
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        animDuration = resources.getInteger(R.integer.config_folderAnimDuration);
        // Filled only once, so later instances reuse these strings.
        if (defaultFolderName == null) {
            defaultFolderName = resources.getString(R.string.folder_name);
        }
        if (hintText == null) {
            hintText = resources.getString(R.string.folder_hint_text);
        }
        // The context must be a Launcher activity; any other context fails this cast.
        launcher = (Launcher) context;
        setFocusableInTouchMode(true);
        appInfoDao = AppInfoDao.getInstance(context);
        sortDao = AppSortDao.getInstance(context);
        categoryDao = CategoryDao.getInstance(context);
    }

    @Override
    protected void onFinishInflate() {
        // Looks up child views, wires the menu, lock and recommendation controls, and measures the
        // name field and recommendation strip once for later height calculations.
        super.onFinishInflate();
        content = ((CellLayout) findViewById(R.id.folder_content));
        lockPrefs = getContext().getSharedPreferences("folder_lock", Context.MODE_PRIVATE);
        recPrefs = getContext().getSharedPreferences("folder_rec", Context.MODE_PRIVATE);
        // The grid starts with no cells; resizeGrid gives it rows when bind supplies the items.
        content.setGridSize(0, 0);
        // Turning off splitting keeps a multi-finger touch from reaching two item views at once.
        content.shortcutsAndWidgets.setMotionEventSplittingEnabled(false);
        scrollView = ((ScrollView) findViewById(R.id.folder_content_scroll));
        menuView = findViewById(R.id.ll_menu);
        menuCheckBox = ((CheckBox) findViewById(R.id.cb_menu));
        recSwitcher = ((CheckBox) findViewById(R.id.cb_rec_switcher));
        editNameButton = findViewById(R.id.iv_editname);
        editNameFrame = findViewById(R.id.fl_editname);
        firstSeparator = findViewById(R.id.first_desprater);
        editNameButton.setOnClickListener(this);
        // The menu starts transparent and closed; openMenu makes it visible before the alpha
        // animation runs.
        menuView.setAlpha(0.0F);
        menuOpen = false;
        nameEdit = ((FolderEditText) findViewById(R.id.folder_name));
        nameEdit.setFolder(this);
        nameEdit.setOnFocusChangeListener(this);
        nameEdit.setLongClickable(false);
        // An unspecified measure gives the field's natural height before any layout pass.
        nameEdit.measure(0, 0);
        nameEditHeight = nameEdit.getMeasuredHeight();
        setHorizontalFadingEdgeEnabled(false);
        nameEdit.setCustomSelectionActionModeCallback(menuCallback);
        nameEdit.setOnEditorActionListener(this);
        // Adds the platform input flags TYPE_TEXT_FLAG_NO_SUGGESTIONS and
        // TYPE_TEXT_FLAG_CAP_WORDS to the name field.
        nameEdit.setInputType(nameEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        recView = findViewById(R.id.folder_rec);
        // Measured the same way, so recHeight is known before the folder is laid out.
        recView.measure(0, 0);
        recHeight = recView.getMeasuredHeight();
        recPager = ((CenterViewPager) findViewById(R.id.vp_recommend));
        // Keeps three pages on each side of the current one attached, so neighbouring
        // recommendations stay visible around the centred page.
        recPager.setOffscreenPageLimit(3);
        recPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        menuAnimator = ValueAnimator2.ofFloat(0.0F, 1.0F);
        menuAnimator.setDuration(150L);
        ValueAnimator2.AnimatorUpdateListener updateListener = new ValueAnimator2.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator2 valueAnimator) {
                // Copies the animated 0 to 1 value straight into the menu's alpha.
                menuView.setAlpha((Float) (valueAnimator.mValues != null && valueAnimator.mValues.length > 0
                        ? valueAnimator.mValues[0].getAnimatedValue() : null));
            }
        };
        if (menuAnimator.mUpdateListeners == null) {
            menuAnimator.mUpdateListeners = new ArrayList<>();
        }
        menuAnimator.mUpdateListeners.add(updateListener);
        // Hides the menu only after a closing run, so a reversed animation ends with the menu gone
        // and a forward one leaves it shown.
        AnimatorEndListener endListener = new AnimatorEndListener() {

            @Override
            public void onAnimationEnd(Animator2 endedAnimator) {
                if (!menuOpen) {
                    menuView.setVisibility(View.GONE);
                }
            }
        };
        if (menuAnimator.mListeners == null) {
            menuAnimator.mListeners = new ArrayList<>();
        }
        menuAnimator.mListeners.add(endListener);
        menuCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!menuOpen) {
                    openMenu();
                    return;
                }
                closeMenu();
            }
        });

        shareButton = ((ImageView) findViewById(R.id.iv_share));
        shareButton.setOnClickListener(this);
        lockCheckBox = ((CheckBox) findViewById(R.id.cb_lock));
        // The lock state is stored under the folder's title; applySortOrder does nothing while the
        // box is checked.
        lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                lockPrefs.edit().putBoolean(folderInfo.title.toString(), checked).apply();
                closeMenu();
            }
        });
        // The strip is toggled from its current visibility, not from the checked value, and the
        // new state is stored under the folder title. The popup is then re-measured for the
        // changed height, and a refresh with scroll set brings the strip into view.
        recSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                progressBar.setVisibility(View.INVISIBLE);
                recVisible = (recView.getVisibility() == View.GONE);
                recView.setVisibility(recView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                recPrefs.edit().putBoolean(folderInfo.title.toString(), recVisible).apply();
                if (recVisible) {
                    recHeight = recView.getMeasuredHeight();
                } else {
                    recHeight = 0;
                }
                positionOnScreen();
                refreshRecommendations(true);
                if (menuOpen) {
                    closeMenu();
                }
            }
        });
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
    }

    /**
     * Posts the folder's title and top packages to the recommendation endpoint; a successful body
     * is parsed by RecommendFetchTask on a cached pool. Without an advertising id a lookup is
     * started in the background and the call returns, so only a later call can send the request.
     */
    private void fetchRecommendations(final boolean scroll) {
        Client client = Client.getInstance(getContext());
        if (TextUtils.isEmpty(Client.adid)) {
            BackgroundExecutor.runInBackground(new AdidLookup());
        }
        if (TextUtils.isEmpty(Client.adid)) {
            return;
        }
        // The request holds the id, the fixed values for topn and descleng, the sorted package
        // list and the folder title as category.
        JSONObject jsonObject = new JSONObject();
        JSONArray bundleIds = new JSONArray();
        // Kept in topPackages so later refreshes can tell when the folder's leading apps have
        // changed.
        topPackages = getTopPackages();
        for (String packageName : topPackages) {
            bundleIds.put(packageName);
        }

        try {
            if (TextUtils.isEmpty(Client.adid)) {
                BackgroundExecutor.runInBackground(new AdidLookup());
            }
            jsonObject.put("adid", Client.adid);
            jsonObject.put("topn", 20);
            jsonObject.put("descleng", 180);
            jsonObject.put("bundleids", bundleIds);
            List<String> categories = CategoryNames.allCategories;
            jsonObject.put("category", folderInfo.title);
            // A folder with no packages and a title outside the known categories has nothing to
            // send, so the spinner is hidden and no request is made.
            if ((bundleIds.length() == 0) && (!categories.contains(folderInfo.title))) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            final String url = ApiConfig.getEndpoint(1003);
            // Set before posting so overlapping refreshes do not start a second request.
            fetching = true;
            client.post(getContext(), url, jsonObject,
                    new RecommendResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                            fetching = false;
                            recView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onSuccess(String body) {
                            fetching = false;
                            lastFetchTime = System.currentTimeMillis();
                            BackgroundExecutor.executeOnCachedPool(new RecommendFetchTask(Folder.this, body, scroll));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the grid in row-major order from cell (0,0), taking distinct non-empty package names
     * until min(item count, 5) are found. With 4 columns, index 5 reads cell (1,1). It stops early
     * at the first empty cell or non-item tag, so repeated packages can yield fewer than the
     * limit.
     */
    private ArrayList<String> getTopPackages() {
        int limit = Math.min(folderInfo.items.size(), 5);
        ArrayList<String> packages = new ArrayList<String>();
        int index = 0;
        while (packages.size() < limit) {
            Object tag;
            if (content.getChildAt(index % countX, index / countX) != null) {
                tag = content.getChildAt(index % countX, index / countX).getTag();
            } else {
                tag = null;
            }
            if ((tag == null) || (!(tag instanceof FolderItem))) {
                break;
            }
            FolderItem item = (FolderItem) tag;
            if ((!TextUtils.isEmpty(ItemInfo.getPackageName(item.intent))) && (!packages.contains(ItemInfo.getPackageName(item.intent)))) {
                packages.add(ItemInfo.getPackageName(item.intent));
            }
            index++;
        }
        // Sorted so that comparing two results does not depend on the order of items in the grid.
        Collections.sort(packages);
        // In the social category one fixed package is left out of the list.
        if (CategoryNames.categorySocial.equals(folderInfo.title)) {
            packages.remove("com.google.android.apps.plus");
        }
        return packages;
    }

    /**
     * Builds one AppRecView per recommendation, wires its add, video, image and pin actions, and
     * shows them in the pager with a 400 ms fade-in. A null list does nothing; an empty list
     * leaves the previous adapter in place.
     */
    void showRecommendations(ArrayList<AppRecInfo> recList, boolean scroll) {
        ArrayList<View> views = new ArrayList<View>();
        if (recList != null) {
            for (AppRecInfo recInfo : recList) {
                AppRecView appRecView = AppRecView.inflate(getContext());
                appRecView.bind(recInfo, new AppRecView.AppRecListener() {
                    @Override
                    public void onAddClick(AppRecInfo info) {
                        String packageName = info.pkgName;
                        // If starting the first store link throws ActivityNotFoundException, the
                        // second store link resource is tried with the same package.
                        try {
                            String storeUrl = getContext().getString(R.string.play_store_1, packageName);
                            AppLoader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                        } catch (ActivityNotFoundException e) {
                            String storeUrl = getContext().getString(R.string.play_store_2, packageName);
                            AppLoader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                        }
                    }

                    @Override
                    public void onVideoClick(AppRecInfo info) {
                        String videoLink = info.videolink;
                        // The lookbehind takes the id after watch?v=, /videos/ or embed/ and stops
                        // at #, & or ?; for example ...watch?v=abc123&t=5 gives abc123. A link
                        // with no match opens nothing.
                        Matcher matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(videoLink);
                        if (matcher.find()) {
                            String videoId = matcher.group();
                            Intent intent = new Intent(getContext(), PlayerViewActivity.class);
                            intent.putExtra("extra_video_id", videoId);
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onImageClick(AppRecInfo info) {
                        Intent intent = new Intent(getContext(), GalleryActivity.class);
                        intent.putStringArrayListExtra("img_urls", new ArrayList<>(Arrays.asList(info.imgUrls)));
                        getContext().startActivity(intent);
                    }

                    // Copies the pin flag into the matching entry of recommendations, so the next
                    // refresh sorts it to the front.
                    @Override
                    public void onPinChanged(AppRecInfo info, boolean isPinned) {
                        int index = recommendations.indexOf(info);
                        if (index != -1) {
                            recommendations.get(index).isPinned = isPinned;
                        }
                    }
                });
                appRecView.setTag(recInfo);
                views.add(appRecView);
            }
            recAdapter = new RecommendPagerAdapter(views);
            if (views.size() > 0) {
                recPager.setAdapter(recAdapter);
            }
            recPager.setOnPageChangeListener(new CenterViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Redrawing the strip while pages scroll keeps the pages next to the centred
                    // one drawn correctly.
                    if (recView != null) {
                        recView.invalidate();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
            // Posted so the scroll runs after the new pages have been laid out.
            if (scroll) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            fadeIn.setDuration(400L);
            recPager.startAnimation(fadeIn);
        }
    }

    /**
     * Linear scan of the launchable apps by package name; RecommendFetchTask also calls it from
     * its worker.
     */
    boolean isInstalled(AppRecInfo recInfo) {
        AllAppsList appListManager = AllAppsList.getInstance(IconCache.getInstance(), getContext());
        boolean installed = false;
        for (LauncherAppInfo appInfo : appListManager.launchableApps) {
            if (ItemInfo.getPackageName(appInfo.intent).equals(recInfo.pkgName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    @Override
    public void onClick(View v) {
        // Handles the share and rename buttons and clicks on item views.
        switch (v.getId()) {
            case R.id.iv_share:
                // Collects each distinct package name in item order for the share screen.
                ArrayList<String> shareItems = new ArrayList<String>();
                for (FolderItem folderItem : folderInfo.items) {
                    String packageName = ItemInfo.getPackageName(folderItem.intent);
                    if (!shareItems.contains(packageName)) {
                        shareItems.add(packageName);
                    }
                }
                Intent shareIntent = new Intent().setClassName(getContext(), "com.albelio.launcher.app.ShareItemsListActivity");
                // An existing share screen is reused instead of stacking a new one.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shareIntent.putExtra("share_items", shareItems);
                shareIntent.putExtra("folder_name", String.valueOf(folderInfo.title));
                getContext().startActivity(shareIntent);
                closeMenu();
                break;
            case R.id.iv_editname:
                nameEdit.requestFocus();
                closeMenu();
                break;
            default:
                // Item views carry their FolderItem as tag; the add-apps item opens the add-apps
                // screen for this folder and any other item with an intent is launched.
                Object tag = v.getTag();
                if ((tag instanceof FolderItem)) {
                    FolderItem item = (FolderItem) tag;
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    if (item.itemType == 5) {
                        Intent addAppsIntent = new Intent().setClassName(launcher, "com.albelio.launcher.ext.ui.AddAppsActivity");
                        addAppsIntent.putExtra("folder_name", String.valueOf(folderInfo.title));
                        launcher.startActivity(addAppsIntent);
                    } else if (item.intent != null) {
                        // The launch gets the view's on-screen bounds as its source rectangle.
                        Rect bounds = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
                        item.intent.setSourceBounds(bounds);
                        // The label is title-n with n = cellX + countY * cellY; for a folder
                        // titled Games with countY 4, cell (1,2) gives Games-9.
                        StringBuilder builder = new StringBuilder(folderInfo.title.toString());
                        builder.append("-");
                        builder.append(item.cellX + countY * item.cellY);
                        // Items in rows 0 and 1 pass true in this argument and items further down
                        // pass false.
                        if (item.cellY > 1) {
                            launcher.startActivitySafely(v, item.intent, item, folderInfo.title.toString(), false, AppLogModel.OPEN_IN_FOLDER, builder.toString());
                        } else {
                            launcher.startActivitySafely(v, item.intent, item, folderInfo.title.toString(), true, AppLogModel.OPEN_IN_FOLDER, builder.toString());
                        }
                    }
                }
                break;
        }
    }

    /**
     * Uses cached recommendations when they are still valid and otherwise starts a fetch. Cached
     * results are shown with pinned ones first, installed apps dropped and at most five on screen.
     */
    public final void refreshRecommendations(boolean scroll) {
        if (topPackages != null) {
            // getTopPackages returns a sorted list, so topPackages is sorted too before the
            // equality check.
            Collections.sort(topPackages);
            // Drop stale recommendations when the folder content changed or ten hours have passed
            if ((!getTopPackages().equals(topPackages)) || (System.currentTimeMillis() - lastFetchTime > 36000000L)) {
                recommendations = null;
                recPager.setAdapter(new RecommendPagerAdapter(new ArrayList<View>()));
            }
        }
        // With nothing cached, the strip follows recVisible and a request is made only when the
        // active network reports itself available.
        if ((recommendations == null) || (recommendations.isEmpty())) {
            recView.setVisibility(recVisible ? View.VISIBLE : View.GONE);
            Context context = getContext();
            boolean available = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    available = networkInfo.isAvailable();
                }
            }
            // Offline, the spinner is hidden and nothing is fetched.
            if (!available) {
                progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            progressBar.setVisibility(recVisible ? View.VISIBLE : View.GONE);
            if (!fetching) {
                fetchRecommendations(scroll);
            }
            return;
        }
        if (recommendations != null) {
            shownRecs.clear();
            // Collections.sort is stable, so pinned entries move ahead and the others keep their
            // order.
            Collections.sort(recommendations, new Comparator<AppRecInfo>() {
                @Override
                public int compare(AppRecInfo first, AppRecInfo second) {
                    if (first.isPinned ^ second.isPinned) {
                        if (!first.isPinned) {
                            return 1;
                        }
                        return -1;
                    }
                    return 0;
                }
            });
            // The limit is counted before installed apps are removed, so fewer than five can be
            // shown.
            int limit = recommendations.size();
            if (limit >= 5) {
                limit = 5;
            }
            ArrayList<AppRecInfo> candidates = new ArrayList<AppRecInfo>(recommendations);
            Iterator<AppRecInfo> iterator = candidates.iterator();
            // Pinned recommendations come first, installed apps are dropped
            while (iterator.hasNext() && shownRecs.size() < limit) {
                AppRecInfo recInfo = iterator.next();
                if (isInstalled(recInfo)) {
                    int index = recommendations.indexOf(recInfo);
                    if (index != -1) {
                        recommendations.remove(index);
                    }
                    iterator.remove();
                    continue;
                }
                if (!recInfo.isPinned) {
                    continue;
                }
                shownRecs.add(recInfo);
                iterator.remove();
            }
            // Free slots are filled from a random pick of the rest; for 8 entries with 2 pinned,
            // the 2 pinned come first and 3 of the 6 others follow.
            Collections.shuffle(candidates);
            int shown = shownRecs.size();
            if (shown < limit) {
                List<AppRecInfo> others = candidates.subList(0, Math.min(limit - shown, candidates.size()));
                shownRecs.addAll(new ArrayList<AppRecInfo>(others));
            }
            showRecommendations(shownRecs, scroll);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // While the workspace is loading, long clicks are consumed and ignored.
        if (launcher.model.isLoadingWorkspace()) {
            return true;
        }
        if (menuOpen) {
            closeMenu();
        }
        Object tag = v.getTag();
        if ((tag instanceof FolderItem)) {
            FolderItem item = (FolderItem) tag;
            if (item.itemType == 5) {
                return true;
            }
            if (!v.isInTouchMode()) {
                return false;
            }
            Workspace workspace = Launcher.getWorkspace();
            // A drag outline is drawn from the view before the shared workspace drag begins.
            workspace.dragOutline = workspace.createDragOutline(v, new Canvas());
            Launcher.getWorkspace().beginDragShared(v, this);
            savedDrawable = ((TextView) v).getCompoundDrawables()[1];
            // draggedItem must be set before removeItem, so that onItemRemoved sees the dragged
            // item and leaves its already removed view alone.
            draggedItem = item;
            // The starting cell becomes the moving gap that realTimeReorder shifts and onDrop
            // refills.
            draggedItemPosition[0] = item.cellX;
            draggedItemPosition[1] = item.cellY;
            draggedView = v;
            content.removeView(draggedView);
            folderInfo.removeItem(draggedItem);
            dragActive = true;
            itemDropped = false;
        }
        return true;
    }

    /**
     * Puts the cursor at the end of the name, clears the hint and asks the input method to show
     * the keyboard.
     */
    private void showNameEditor() {
        Selection.setSelection(nameEdit.getText(), nameEdit.getText().length(), nameEdit.getText().length());
        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setHint("");
        editingName = true;
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(nameEdit, 0, null);
        }
    }

    /**
     * Validates and applies the text of the name field as the folder title. An unchanged or
     * rejected name ends the edit without saving; a rejected one keeps focus on the field with a
     * toast.
     */
    public final void commitName() {
        nameEdit.setHint(hintText);
        String s = nameEdit.getText().toString();
        // The field shows the display form of the typed name, while the checks below use the raw
        // text.
        nameEdit.setText(CategoryNames.getDisplayName(s));
        nameEdit.setVisibility(View.VISIBLE);

        if ((s != null) && (s.equals(folderInfo.title))) {
            editingName = false;
            requestFocus();
            return;
        }

        if (TextUtils.isEmpty(s)) {
            ToastHelper.show(R.string.folder_name_cannot_be_null);
            nameEdit.requestFocus();
            return;
        }

        // A name clashes when it is a known category other than the current title, or is already
        // in usedNames.
        boolean duplicated = false;
        if ((!s.equals(folderInfo.title.toString())) && (CategoryNames.allCategories.contains(s))) {
            duplicated = true;
        }
        if (CategoryNames.usedNames.contains(s)) {
            duplicated = true;
        }
        if (duplicated) {
            nameEdit.requestFocus();
            ToastHelper.show(R.string.folder_duplicated);
            return;
        }

        // Renaming to a stored category name also locks further renaming, as bind does for such
        // folders.
        List<Category> categories = categoryDao.getCategories();
        Category category = new Category(s);
        if (categories.contains(category)) {
            nameEdit.setFocusable(false);
            editNameFrame.setVisibility(View.GONE);
            firstSeparator.setVisibility(View.GONE);
        }

        CategoryNames.usedNames.remove(folderInfo.title.toString());
        // Only automatic names go into usedNames; the pattern takes Folder followed by a number
        // without a leading zero, such as Folder12 but not Folder0 or Folder07.
        if ((Pattern.compile("^Folder[1-9]\\d*$").matcher(s).find()) || (CategoryNames.isDefaultName(s))) {
            CategoryNames.usedNames.add(s);
        }

        // Sort rows are renamed while folderInfo still holds the old title that identifies them.
        sortDao.renameFolder(folderInfo.title.toString(), s);
        folderInfo.setTitle(s);
        LauncherModel.updateItemInDatabase(launcher, folderInfo);
        announce(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, String.format(getContext().getString(R.string.folder_renamed), s));

        requestFocus();
        Selection.setSelection(nameEdit.getText(), nameEdit.getText().length(), nameEdit.getText().length());
        editingName = false;
    }

    /**
     * Same automatic-name test as in commitName.
     */
    public static boolean isAutoFolderName(String name) {
        return Pattern.compile("^Folder[1-9]\\d*$").matcher(name).find() || CategoryNames.isDefaultName(name);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done hides the keyboard and commits the name.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            commitName();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true without adding anything keeps the children's text out of accessibility
        // events sent by this view.
        return true;
    }

    final FolderInfo getFolderInfo() {
        return folderInfo;
    }

    /**
     * Compares the given item with every item by package name and component class name, showing a
     * toast on a match. Items of other types compare as empty package and empty class.
     */
    public final boolean containsItem(ItemInfo item) {
        String packageName = "";
        String className = "";
        if ((item instanceof LauncherAppInfo)) {
            LauncherAppInfo appInfo = (LauncherAppInfo) item;
            packageName = ItemInfo.getPackageName(appInfo.intent);
            className = appInfo.componentName != null ? appInfo.componentName.getClassName() : "";
        } else if (item instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) item;
            packageName = ItemInfo.getPackageName(folderItem.intent);
            ComponentName componentName;
            if (folderItem.intent != null) {
                componentName = folderItem.intent.getComponent();
            } else {
                componentName = null;
            }
            className = componentName != null ? componentName.getClassName() : "";
        }
        for (FolderItem folderItem : folderInfo.items) {
            ComponentName componentName;
            if (folderItem.intent != null) {
                componentName = folderItem.intent.getComponent();
            } else {
                componentName = null;
            }
            String itemClassName = componentName != null ? componentName.getClassName() : "";
            if ((ItemInfo.getPackageName(folderItem.intent).equals(packageName)) && (itemClassName.equals(className))) {
                ToastHelper.show(R.string.toast_alreay_existed_in_folder);
                return true;
            }
        }
        return false;
    }

    public void setFolderInfo(FolderInfo info) {
        folderInfo = info;
    }

    /**
     * Sorts items by their stored cells in row-major order and renumbers them densely over the
     * content's columns. Using maxX + 1 as the row width keeps the order right even for cells
     * stored for a wider grid. For example (0,0), (3,0) and (0,1) sort by keys 0, 3 and 4 and
     * become (0,0), (1,0) and (2,0) on 3 columns.
     */
    private void sortItemsByPosition(ArrayList<FolderItem> items) {
        int maxX = 0;
        int size = items.size();
        for (int k = 0; k < size; k++) {
            FolderItem item = items.get(k);
            if (item.cellX > maxX) {
                maxX = item.cellX;
            }
        }

        Collections.sort(items, new ItemPositionComparator(maxX + 1));
        int columns = content.countX;
        for (int k = 0; k < size; k++) {
            FolderItem item = items.get(k);
            item.cellX = k % columns;
            item.cellY = k / columns;
        }
    }

    /**
     * Ending a started animation first makes reverse run from the fully open state; the end
     * listener then hides the menu.
     */
    private void closeMenu() {
        if ((menuAnimator.mPlayingState == 1) || (menuAnimator.mStarted)) {
            menuAnimator.end();
        }
        menuCheckBox.setChecked(false);
        menuOpen = false;
        menuAnimator.reverse();
    }

    /**
     * The menu is shown at alpha 0 before the forward run, so it fades in from clear.
     */
    private void openMenu() {
        menuView.setVisibility(View.VISIBLE);
        menuView.setAlpha(0.0F);
        if ((menuAnimator.mPlayingState == 1) || (menuAnimator.mStarted)) {
            menuAnimator.end();
        }
        menuCheckBox.setChecked(true);
        menuOpen = true;
        menuAnimator.startPlayback(false);
    }

    /**
     * Fills the grid from info. The lock and recommendation settings are read under the folder
     * title, items are renumbered densely and their views added. Items that find no cell are
     * removed from the folder and the database after the loop.
     */
    final void bind(FolderInfo info, boolean initSortFactors) {
        this.folderInfo = info;
        lockCheckBox.setChecked(lockPrefs.getBoolean(this.folderInfo.title.toString(), false));
        recVisible = recPrefs.getBoolean(this.folderInfo.title.toString(), true);
        ArrayList<FolderItem> items = info.items;
        ArrayList<FolderItem> itemsToRemove = new ArrayList<FolderItem>();
        setupContentForNumItems(items.size());
        sortItemsByPosition(items);

        int count = 0;
        final int size = items.size();
        for (int index = 0; index < size; index++) {
            final FolderItem item = items.get(index);
            if (!addItemView(item)) {
                itemsToRemove.add(item);
            } else {
                // With initSortFactors, each item gets remaining / (size * 10000) + 1 in the
                // background. For 4 items the first gets 1.0001 and the last 1.000025, so earlier
                // cells get larger factors, all just above 1.
                if (initSortFactors) {
                    final int remaining = size - index;
                    BackgroundExecutor.runInBackground(new Job() {
                        @Override
                        public void run() {
                            saveSortFactor(item, (double) remaining / (size * 10000) + 1.0);
                        }
                    });
                }
                count++;
            }
        }
        // The grid is re-sized to the views actually added.
        setupContentForNumItems(count);

        for (FolderItem item : itemsToRemove) {
            this.folderInfo.removeItem(item);
            LauncherModel.deleteItemFromDatabase(launcher, item);
        }
        dirty = true;
        updateNextFocus();
        // Registering here makes later changes to the FolderInfo call onItemAdded, onItemRemoved
        // and onChanged.
        this.folderInfo.listeners.add(this);
        // A folder still holding the default name shows an empty field, so the hint text appears.
        if (!defaultFolderName.contentEquals(this.folderInfo.title)) {
            nameEdit.setText(CategoryNames.getDisplayName(this.folderInfo.title.toString()));
        } else {
            nameEdit.setText("");
        }

        saveItemPositions();
        List<Category> categories = categoryDao.getCategories();
        // Folders named after a stored category cannot be renamed, so the rename button and its
        // separator are hidden.
        if ((!TextUtils.isEmpty(this.folderInfo.title)) && (categories.contains(new Category(this.folderInfo.title.toString())))) {
            nameEdit.setFocusable(false);
            editNameFrame.setVisibility(View.GONE);
            firstSeparator.setVisibility(View.GONE);
        }

        // The sort rows are loaded off the main thread into sortModels.
        BackgroundExecutor.runInBackground(new Job() {
            @Override
            public void run() {
                sortModels = sortDao.queryByFolder(folderInfo.title.toString());
            }
        });
    }

    /**
     * Only a folder attached to the DragLayer is reset to 0.6 scale and zero alpha before its open
     * animation.
     */
    private void prepareForOpen() {
        if (!(getParent() instanceof DragLayer)) {
            return;
        }
        setScaleX(0.6F);
        setScaleY(0.6F);
        setAlpha(0.0F);
        openState = 0;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public final void animateOpen(final AnimatorListenerAdapter listener) {
        if (!AppLoader.DEFAULT_CATEGORY.equals(folderInfo.title.toString())) {
            addAddAppsButton();
        }
        prepareForOpen();
        if (recVisible) {
            recHeight = recView.getMeasuredHeight();
        } else {
            recHeight = 0;
        }
        if (!(getParent() instanceof DragLayer)) {
            return;
        }
        positionOnScreen();
        // The scale runs from 0.8, so the 0.6 set in prepareForOpen is only seen until the first
        // frame.
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 1.0F), PropertyValuesHolder.ofFloat("scaleX", 0.8F, 1.0F), PropertyValuesHolder.ofFloat("scaleY", 0.8F, 1.0F));

        openCloseAnimator = animator;
        animator.setDuration(animDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(animation);
                announce(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, String.format(getContext().getString(R.string.folder_opened), content.countX, content.countY));
                content.setPersistentDrawingCache(PERSISTENT_ALL_CACHES);
                openState = 1;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(animation);
                openState = 2;
                // Hardware layers stay on for HTC devices
                if ((TextUtils.isEmpty(Build.MODEL)) || (!Build.MODEL.toLowerCase().contains("htc"))) {
                    setLayerType(LAYER_TYPE_NONE, null);
                }
                requestLayout();
                // Once open, the strip is shown and filled 80 ms later for non-default folders
                // that show recommendations.
                if ((folderInfo != null) && (!AppLoader.DEFAULT_CATEGORY.equals(folderInfo.title)) && (recVisible)) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recView.setVisibility(View.VISIBLE);
                            refreshRecommendations(false);
                        }
                    }, 80L);
                }
            }
        });
        setLayerType(LAYER_TYPE_HARDWARE, null);
        buildLayer();
        post(new Runnable() {
            @Override
            public void run() {
                if (animator != openCloseAnimator) {
                    return;
                }
                animator.start();
            }
        });
    }

    /**
     * Moves items into the order of the folder's stored sort rows, unless the folder is locked.
     * Each row is handled once; every item with its package and class is swapped with the view in
     * the next target cell, starting at (0,0).
     */
    public final void applySortOrder() {
        TraceHelper.trace();
        if (lockCheckBox.isChecked()) {
            return;
        }
        if ((sortDao == null) || (folderInfo == null)) {
            return;
        }

        sortModels = sortDao.queryByFolder(folderInfo.title.toString());
        TraceHelper.trace();
        ArrayList<AppSortModel> handled = new ArrayList<AppSortModel>();
        int targetX = 0;
        int targetY = 0;
        for (AppSortModel sortModel : sortModels) {
            if (handled.contains(sortModel)) {
                continue;
            }
            int size = folderInfo.items.size();
            for (int i = 0; i < size; i++) {
                FolderItem item = folderInfo.items.get(i);
                String packageName = ItemInfo.getPackageName(item.intent);
                // A missing intent or component counts as an empty class name.
                String className = (item.intent != null) && (item.intent.getComponent() != null) ? item.intent.getComponent().getClassName() : "";
                if ((TextUtils.isEmpty(packageName)) || (!ItemInfo.getPackageName(item.intent).equals(sortModel.pkgName)) || (!className.equals(sortModel.clsName))) {
                    continue;
                }
                int oldX = item.cellX;
                int oldY = item.cellY;
                View itemView = content.getChildAt(item.cellX, item.cellY);
                View targetView = content.getChildAt(targetX, targetY);
                try {
                    // Swap the item with whatever occupies its sorted cell
                    if ((oldX != targetX) || (oldY != targetY)) {
                        content.animateChildToPosition(itemView, targetX, targetY, 10, 0, true, false);
                        content.animateChildToPosition(targetView, oldX, oldY, 10, 0, true, false);
                    }
                    // The next target is the cell after the item's cell, wrapping rows; with 4
                    // columns, (3,0) is followed by (0,1).
                    targetX = (item.cellX + 1) % countX;
                    targetY = item.cellX < countX - 1 ? item.cellY : item.cellY + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            handled.add(sortModel);
        }
        TraceHelper.trace();
        // The moves changed the grid, so the cached view list is rebuilt before positions are
        // saved.
        dirty = true;
        saveItemPositions();
        TraceHelper.trace();
        updateNextFocus();
        FolderIcon icon = folderIcon;
        icon.invalidate();
        icon.requestLayout();
        orderChanged = false;
        TraceHelper.trace();
    }

    /** Puts the items in their stored sort order again (after the sort factors changed). */
    public final void refresh() {
        applySortOrder();
    }

    /**
     * Sends the text as an accessibility event of the given type, only while accessibility is
     * enabled.
     */
    private void announce(int eventType, String text) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            onInitializeAccessibilityEvent(event);
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Closes the menu, then fades the popup out to 0.9 scale on a hardware layer. On the end the
     * add-apps view is removed, the popup is detached through finishClose and scroll and strip are
     * reset. The start is posted and skipped if a newer animation took over.
     */
    public final void animateClose(final AnimatorListenerAdapter listener) {
        if (menuOpen) {
            closeMenu();
        }
        if (!(getParent() instanceof DragLayer)) {
            return;
        }
        final ObjectAnimator animator = AnimatorFactory.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 0.0F), PropertyValuesHolder.ofFloat("scaleX", 0.9F), PropertyValuesHolder.ofFloat("scaleY", 0.9F));

        openCloseAnimator = animator;
        animator.setDuration(animDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(animation);
                announce(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, getContext().getString(R.string.folder_closed));
                openState = 1;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeAddAppsButton();
                listener.onAnimationEnd(animation);
                finishClose();
                setLayerType(LAYER_TYPE_NONE, null);
                openState = 0;
                scrollView.scrollTo(0, 0);
                recView.setVisibility(View.GONE);
            }
        });
        setLayerType(LAYER_TYPE_HARDWARE, null);
        buildLayer();
        post(new Runnable() {
            @Override
            public void run() {
                if (animator != openCloseAnimator) {
                    return;
                }
                animator.start();
            }
        });
    }

    /**
     * Closes at once without animation or a listener, doing the same cleanup as the end of
     * animateClose.
     */
    public final void close() {
        if (!(getParent() instanceof DragLayer)) {
            return;
        }
        announce(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, getContext().getString(R.string.folder_closed));
        finishClose();
        openState = 0;
        scrollView.scrollTo(0, 0);
        recView.setVisibility(View.GONE);
        if (addAppsItem != null) {
            View addAppsView = findViewFor(addAppsItem);
            if (addAppsView != null) {
                content.removeView(addAppsView);
            }
        }
    }

    /**
     * Places the add-apps button in the cell after the last item, growing the grid by one slot.
     * Any existing add-apps view is removed first so the reflow in resizeGrid does not count it
     * twice. With 7 items and 4 columns the grid gets 2 rows and the button lands in (3,1).
     */
    private void addAddAppsButton() {
        if (addAppsItem != null) {
            View addAppsView = findViewFor(addAppsItem);
            if (addAppsView != null) {
                content.removeView(addAppsView);
            }
        }
        int size = folderInfo.items.size();
        resizeGrid(size + 1);
        // The existing item is reused for a non-empty folder; otherwise a new one is built.
        if ((addAppsItem != null) && (size > 0)) {
            addAppsItem.cellX = size % countX;
            addAppsItem.cellY = size / countX;
        } else {
            addAppsItem = new FolderItem();
            // Item type 5 marks the add-apps button
            addAppsItem.itemType = 5;
            addAppsItem.title = getContext().getString(R.string.folder_add_apps);
            addAppsItem.id = maxOrder;
            addAppsItem.cellX = size % countX;
            addAppsItem.cellY = size / countX;
            addAppsItem.customIcon = true;
        }
        addAppsItem.icon = iconCache.getDefaultIcon();
        addItemView(addAppsItem);
    }

    /**
     * Only the view is removed; addAppsItem is kept for the next open.
     */
    public final void removeAddAppsButton() {
        if (addAppsItem != null) {
            View addAppsView = findViewFor(addAppsItem);
            if (addAppsView != null) {
                content.removeView(addAppsView);
            }
        }
    }

    @Override
    public final boolean acceptDrop(DragSource.DragObject d) {
        int itemType = ((ItemInfo) d.dragInfo).itemType;
        if (itemType == 0 || itemType == 1) {
            if (content.shortcutsAndWidgets.getChildCount() < maxItems) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the first vacant 1-cell span into the item's cell; returns false when the grid is
     * full.
     */
    private boolean findFreeCell(FolderItem item) {
        int[] cell = new int[2];
        if (content.findCellForSpan(cell, item.spanX, item.spanY, -1, -1, content.occupied)) {
            item.cellX = cell[0];
            item.cellY = cell[1];
            return true;
        }
        return false;
    }

    /**
     * Inflates an item view with a rounded icon, wires its clicks and adds it at the item's cell.
     * An occupied or out-of-range cell is logged and replaced by the first free cell. Returns
     * false only when no cell is free.
     */
    private boolean addItemView(FolderItem item) {
        TextView itemView = (TextView) inflater.inflate(R.layout.application_in_folder, this, false);
        if (item.icon == null) {
            // Missing icons are loaded from the cache, and the item is flagged when the cache
            // returns its default icon.
            item.icon = iconCache.getIcon(item.intent);
            item.usingFallbackIcon = (iconCache.defaultIcon == item.icon);
        }
        itemView.setCompoundDrawablesWithIntrinsicBounds(null, new RoundedIconDrawable(item.icon), null, null);
        itemView.setText(item.title);
        itemView.setTag(item);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        if ((content.getChildAt(item.cellX, item.cellY) != null) || (item.cellX < 0) || (item.cellY < 0) || (item.cellX >= content.countX) || (item.cellY >= content.countY)) {
            View occupant = content.getChildAt(item.cellX, item.cellY);
            LogHelper.log("pos mOccupied:" + item.cellX + "==" + content.countX + "/" + item.cellY + "==" + content.countY + "   already has view,"
                    + (occupant != null ? (FolderItem) occupant.getTag() : null) + " but ressign to new added view!");
            if (!findFreeCell(item)) {
                return false;
            }
        }

        CellLayout.LayoutParams layoutParams = new CellLayout.LayoutParams(item.cellX, item.cellY, item.spanX, item.spanY);
        // The add-apps view is excluded from drag reordering.
        if (item.itemType == 5) {
            layoutParams.canReorder = false;
        }
        itemView.setOnKeyListener(new KeyHandler());
        content.addViewToCellLayout(itemView, -1, (int) item.id, layoutParams, true);
        return true;
    }

    @Override
    public final void onDragEnter(DragSource.DragObject d) {
        // Resetting the last cell forces the first onDragOver to schedule a reorder, and
        // cancelling the drop alarm keeps a drag that returns from closing the folder.
        lastDropCell[0] = -1;
        lastDropCell[1] = -1;
        dropScroller.alarmTime = 0L;
        dropScroller.pending = false;
    }

    /**
     * Moves every view between from and to one cell towards from in row-major order, so the gap at
     * from ends up at to. Only successful moves advance from, and each move starts later than the
     * one before. Delays run 0, 30, 57, 81, 102 ms as the step shrinks by 10 percent.
     */
    private void realTimeReorder(int[] from, int[] to) {
        int delay = 0;
        float delayAmount = 30.0F;

        // Forward case: with 4 columns, from (1,0) and to (2,1), the views at (2,0), (3,0), (0,1),
        // (1,1) and (2,1) each step back one cell.
        if ((to[1] > from[1]) || ((to[1] == from[1]) && (to[0] > from[0]))) {
            int y;
            // A gap in the last column starts the scan on the next row.
            if (from[0] >= content.countX - 1) {
                y = from[1] + 1;
            } else {
                y = from[1];
            }
            for (; y <= to[1]; y++) {
                int x;
                if (y == from[1]) {
                    x = from[0] + 1;
                } else {
                    x = 0;
                }
                int endX = y < to[1] ? content.countX - 1 : to[0];
                for (; x <= endX; x++) {
                    View view = content.shortcutsAndWidgets.getChildAt(x, y);
                    if (content.animateChildToPosition(view, from[0], from[1], 10, delay, true, true)) {
                        from[0] = x;
                        from[1] = y;
                        delay = (int) (delay + delayAmount);
                        delayAmount = (float) (delayAmount * 0.9);
                    }
                }
            }
        } else {
            int y;
            // Backward case mirrors the forward one; a gap in column 0 starts on the row above,
            // scanning right to left.
            if (from[0] == 0) {
                y = from[1] - 1;
            } else {
                y = from[1];
            }
            for (; y >= to[1]; y--) {
                int x;
                if (y == from[1]) {
                    x = from[0] - 1;
                } else {
                    x = content.countX - 1;
                }
                int endX = y > to[1] ? 0 : to[0];
                for (; x >= endX; x--) {
                    View view = content.shortcutsAndWidgets.getChildAt(x, y);
                    if (content.animateChildToPosition(view, from[0], from[1], 10, delay, true, true)) {
                        from[0] = x;
                        from[1] = y;
                        delay = (int) (delay + delayAmount);
                        delayAmount = (float) (delayAmount * 0.9);
                    }
                }
            }
        }
    }

    @Override
    public final void onDragOver(DragSource.DragObject d) {
        // The drag centre is moved into grid coordinates by adding the scroll offset and
        // subtracting the name field height above the grid.
        float[] center = dragOffset(d.x, d.y, d.xOffset, d.yOffset, d.dragView);
        dropCell = content.findNearestArea((int) center[0], (int) center[1] + scrollView.getScrollY() - nameEditHeight, 1, 1, dropCell);
        // A changed cell restarts the 50 ms alarm, so items shift only once the drag rests on one
        // cell.
        if ((dropCell[0] != lastDropCell[0]) || (dropCell[1] != lastDropCell[1])) {
            hoverScroller.alarmTime = 0L;
            hoverScroller.pending = false;
            hoverScroller.listener = hoverCallback;
            hoverScroller.setAlarm(50L);
            lastDropCell[0] = dropCell[0];
            lastDropCell[1] = dropCell[1];
        }
    }

    /**
     * Returns the centre of the drag region in the touch's coordinates: the touch point minus the
     * grab offset plus half the region's size, halved with integer division.
     */
    private static float[] dragOffset(int x0, int y0, int x, int y, DragView dragView) {
        return new float[]{x0 - x + dragView.dragRegion.width() / 2, y0 - y + dragView.dragRegion.height() / 2};
    }

    /**
     * Closes the folder and clears the drag state; needsRelayout makes finishClose re-size the
     * grid.
     */
    public final void endDrag() {
        launcher.closeFolder(true);
        draggedItem = null;
        draggedView = null;
        itemPlaced = false;
        needsRelayout = true;
    }

    @Override
    public final void onDragExit(DragSource.DragObject d) {
        // An unfinished drag that leaves the folder schedules dropCallback at once; a later
        // onDragEnter cancels it.
        if (!d.dragComplete) {
            dropScroller.listener = dropCallback;
            dropScroller.setAlarm(0L);
        }
        hoverScroller.alarmTime = 0L;
        hoverScroller.pending = false;
    }

    @Override
    public final void onDropCompleted(View v, DragSource.DragObject d, boolean isFlingToDelete, boolean success) {
        FolderItem item;
        if ((d.dragInfo instanceof LauncherAppInfo)) {
            item = new FolderItem((LauncherAppInfo) d.dragInfo);
        } else {
            item = (FolderItem) d.dragInfo;
        }

        // When this is the default category and the item's container is not this folder, its
        // package is inserted into the app table.
        if ((folderInfo != null) && (AppLoader.DEFAULT_CATEGORY.equals(folderInfo.title)) && (item.container != folderInfo.id)) {
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
            AppInfo info = new AppInfo();
            info.setPkgName(ItemInfo.getPackageName(item.intent));
            apps.add(info);
            appInfoDao.insertAppsBatch(apps);
        }

        if (success) {
            // A folder that finishClose flagged during the drag is replaced by its last item.
            if ((pendingIconAnim) && (!itemDropped)) {
                replaceFolderWithFinalItem();
            }
        } else {
            // On a failed drop the folder icon takes the item back, and a pending drop alarm marks
            // the icon for an update.
            folderIcon.onDrop(d);
            if (dropScroller.pending) {
                needsIconUpdate = true;
            }
        }
        // A drop elsewhere cancels a pending close alarm, closes the folder directly and deletes
        // the item's sort row for this folder.
        if (v != this) {
            if (dropScroller.pending) {
                dropScroller.alarmTime = 0L;
                dropScroller.pending = false;
                launcher.closeFolder(true);
                draggedItem = null;
                draggedView = null;
                itemPlaced = false;
                needsRelayout = true;
            }
            final FolderItem removedItem = item;
            BackgroundExecutor.runInBackground(new Job() {
                @Override
                public void run() {
                    sortDao.deleteByPkgAndFolder(ItemInfo.getPackageName(removedItem.intent), folderInfo.title.toString());
                }
            });
        } else {
            updateSortFactorFor(item);
        }

        pendingIconAnim = false;
        dragActive = false;
        itemDropped = false;
        draggedItem = null;
        draggedView = null;
        itemPlaced = false;
        // Positions are saved after the drag state is cleared, so every remaining view is written.
        saveItemPositions();
    }

    /**
     * Derives a sort factor for a dropped item from its row-major neighbours, wrapping rows; with
     * 4 columns, (0,2) has neighbours (3,1) and (1,2). A factor of 0 means the neighbour or its
     * sort row is missing.
     */
    private void updateSortFactorFor(FolderItem item) {
        int prevX = (item.cellX - 1 + countX) % countX;
        int prevY = item.cellX > 0 ? item.cellY : item.cellY - 1;
        int nextX = (item.cellX + 1) % countX;
        int nextY = item.cellX < countX - 1 ? item.cellY : item.cellY + 1;
        View nextView = content.shortcutsAndWidgets.getChildAt(nextX, nextY);
        View preView = content.shortcutsAndWidgets.getChildAt(prevX, prevY);
        double prevFactor = 0.0;
        double nextFactor = 0.0;

        if ((preView != null) && ((preView.getTag() instanceof FolderItem))) {
            FolderItem prevItem = (FolderItem) preView.getTag();
            AppSortModel model = sortDao.getLatestByPkg(ItemInfo.getPackageName(prevItem.intent));
            if (model != null) {
                prevFactor = model.sortFactor;
            }
        }

        if ((nextView != null) && ((nextView.getTag() instanceof FolderItem))) {
            FolderItem nextItem = (FolderItem) nextView.getTag();
            AppSortModel model = sortDao.getLatestByPkg(ItemInfo.getPackageName(nextItem.intent));
            if (model != null) {
                nextFactor = model.sortFactor;
            }
        }

        // Place the item between the sort factors of its neighbours
        saveSortFactor(item, prevFactor == 0.0 ? nextFactor + 1.0E-4f
                : nextFactor == 0.0 ? (1.0 + prevFactor) / 2.0 : (prevFactor + nextFactor) / 2.0);
    }

    /**
     * Stores factor for the item under this folder's title. A new folder row copies category,
     * installs and count from the row kept under the fixed key g10b41 and then gets an equal row
     * of its own there if none exists. An existing folder row is updated only for a positive
     * factor.
     */
    private void saveSortFactor(FolderItem item, double factor) {
        String packageName = ItemInfo.getPackageName(item.intent);
        if (item.intent == null) {
            return;
        }
        ComponentName componentName = item.intent.getComponent();
        String className;
        if (componentName != null) {
            className = componentName.getClassName();
        } else {
            className = "";
        }
        AppSortModel folderModel = sortDao.getLatestByPkgClassFolder(packageName, className, folderInfo.title.toString());
        AppSortModel globalModel = sortDao.getLatestByPkgClassFolder(packageName, className, "g10b41");
        if (folderModel == null) {
            AppSortModel appSortModel = new AppSortModel();
            appSortModel.appLabel = ((item.title != null) ? item.title.toString() : "");
            appSortModel.timeStamp = System.currentTimeMillis();
            appSortModel.pkgName = packageName;
            appSortModel.clsName = className;
            appSortModel.lastTimeStamp = 0L;
            appSortModel.folder = folderInfo.title.toString();
            if (globalModel != null) {
                appSortModel.category = globalModel.category;
                appSortModel.maxInstalls = globalModel.maxInstalls;
                appSortModel.totalCount = globalModel.totalCount;
            } else {
                // Without a global row the count starts at 1.
                appSortModel.totalCount = 1;
            }
            appSortModel.sortFactor = factor;
            BaseDao dao = sortDao;
            ContentValues values = AppSortDao.toContentValues(appSortModel);
            dao.context.getContentResolver().insert(dao.getContentUri(), values);
            if (globalModel != null) {
                return;
            }
            appSortModel.folder = "g10b41";
            BaseDao globalDao = sortDao;
            ContentValues globalValues = AppSortDao.toContentValues(appSortModel);
            globalDao.context.getContentResolver().insert(globalDao.getContentUri(), globalValues);
            return;
        }
        if (factor > 0.0D) {
            folderModel.sortFactor = factor;
            sortDao.updateModel(folderModel);
        }
    }

    @Override
    public final boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public final void onFlingToDelete(DragSource.DragObject d, PointF velocity) {
    }

    @Override
    public final void onFlingToDeleteCompleted() {
    }

    /**
     * Writes the cell of every item view, the dragged one included and the add-apps view excluded,
     * with this folder as container and screen 0.
     */
    private void saveItemPositions() {
        ArrayList<View> itemViews = getItemViews(true, false);
        for (int index = 0; index < itemViews.size(); index++) {
            ItemInfo item = (ItemInfo) itemViews.get(index).getTag();
            LauncherModel.addOrMoveItemInDatabase(launcher, item, folderInfo.id, 0, item.cellX, item.cellY);
        }
    }

    @Override
    public final boolean isDropEnabled() {
        return true;
    }

    /**
     * Sets the grid to countX columns and ceil(count / countX) rows, for example 3 rows for 9
     * items on 4 columns, then repacks the views gathered before the change.
     */
    private void resizeGrid(int count) {
        ArrayList<View> views = getItemViews(true, true);
        int columns = countX;
        int rows = (count % columns == 0) ? (count / columns) : (count / columns + 1);
        content.setGridSize(columns, rows);
        relayoutViews(views);
    }

    /**
     * The add-apps view counts towards the limit.
     */
    public final boolean isFull() {
        return content.shortcutsAndWidgets.getChildCount() >= maxItems;
    }

    /**
     * Sizes the popup: width from the grid, height capped at 400 dp and otherwise the grid, strip,
     * name field and padding plus 50 px. It also sets the scale pivot from where the folder icon
     * sits. The default category leaves the strip out of the height and hides it.
     */
    private void positionOnScreen() {
        TraceHelper.trace();
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        int width = getPaddingLeft() + getPaddingRight() + content.getDesiredWidth();
        int maxHeight = (int) AndroidUtils.dipToPxFloat(getContext(), 400.0F);
        int contentMaxHeight = content.getDesiredHeight() + recHeight + nameEditHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom() + 50;
        int height = maxHeight < contentMaxHeight ? maxHeight : contentMaxHeight;
        if ((folderInfo != null) && (AppLoader.DEFAULT_CATEGORY.equals(folderInfo.title.toString()))) {
            recView.setVisibility(View.GONE);
            contentMaxHeight = content.getDesiredHeight() + nameEditHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom() + 50;
            height = maxHeight < contentMaxHeight ? maxHeight : contentMaxHeight;
        }
        int popupHeight = getPaddingTop() + getPaddingBottom() + height;
        DragLayer layer = (DragLayer) launcher.findViewById(R.id.drag_layer);
        // The icon's centre, corrected by its scale in the DragLayer, is where the popup would be
        // centred.
        float scale = layer.getDescendantRectRelativeToSelf(folderIcon, scratchRect);

        int centerX = (int) (scratchRect.left + (scratchRect.width() * scale) / 2);
        int centerY = (int) (scratchRect.top + (scratchRect.height() * scale) / 2);
        int centeredLeft = centerX - width / 2;
        int centeredTop = centerY - popupHeight / 2;
        // The page container is measured with the workspace at its final scroll for the next page,
        // and the scroll is restored afterwards.
        int currentPage = Launcher.getWorkspace().getNextPage();
        Launcher.getWorkspace().setFinalScrollForPageChange(currentPage);
        CellLayout cellLayout = (CellLayout) Launcher.getWorkspace().getChildAt(currentPage);
        ShortcutAndWidgetContainer container = cellLayout.getChildCount() > 0
                ? (ShortcutAndWidgetContainer) cellLayout.getChildAt(0) : null;
        Rect frame = new Rect();
        layer.getDescendantRectRelativeToSelf(container, frame);
        Launcher.getWorkspace().resetFinalScrollForPageChange(currentPage);
        // The centred position is clamped into the page frame, or centred on the frame when the
        // popup is larger than it.
        int left = Math.min(Math.max(frame.left, centeredLeft), frame.left + frame.width() - width);
        int top = Math.min(Math.max(frame.top, centeredTop), frame.top + frame.height() - popupHeight);
        if (width >= frame.width()) {
            left = frame.left + (frame.width() - width) / 2;
        }
        if (popupHeight >= frame.height()) {
            top = frame.top + (frame.height() - popupHeight) / 2;
        }
        // The pivot is offset by how far clamping moved the popup; width 300, centred left 10 and
        // clamped left 20 give pivot X 140.
        int folderPivotX = width / 2 + (centeredLeft - left);
        int folderPivotY = popupHeight / 2 + (centeredTop - top);
        setPivotX(folderPivotX);
        setPivotY(folderPivotY);
        scaleOriginX = ((int) (folderIcon.getMeasuredWidth() * (folderPivotX * 1.0f / width)));
        scaleOriginY = ((int) (folderIcon.getMeasuredHeight() * (folderPivotY * 1.0f / popupHeight)));

        lp.width = width;
        lp.height = popupHeight;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // The popup is placed in the centre of the display; the clamped left and top only feed the
        // pivot.
        lp.x = (screenWidth - width) / 2;
        lp.y = (screenHeight - popupHeight) / 2;

        TraceHelper.trace();
    }

    /**
     * Resizes the grid and, once content and workspace exist, re-positions the popup. The first
     * call gives it custom-position DragLayer parameters, which positionOnScreen casts to.
     */
    private void setupContentForNumItems(int count) {
        resizeGrid(count);
        if (getLayoutParams() == null) {
            DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
            lp.customPosition = true;
            setLayoutParams(lp);
        }
        if ((content != null) && (Launcher.getWorkspace() != null)) {
            positionOnScreen();
        }
    }

    /**
     * Removes all views and re-adds the given ones in list order, each in the first vacant cell,
     * which packs them from (0,0). Moved items are written to the database unless they are the
     * add-apps item. A null list takes every item view.
     */
    private void relayoutViews(ArrayList<View> list) {
        int index = 0;
        int[] cell = new int[2];
        if (list == null) {
            list = getItemViews(true, true);
        }
        content.removeAllViews();
        while (index < list.size()) {
            View view = list.get(index);
            CellLayout.findVacantCell(cell, 1, 1, content.countX, content.countY, content.occupied);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            lp.cellX = cell[0];
            lp.cellY = cell[1];
            ItemInfo item = (ItemInfo) view.getTag();
            if (item.itemType == 5) {
                lp.canReorder = false;
            }
            if ((item.cellX != cell[0]) || (item.cellY != cell[1])) {
                item.cellX = cell[0];
                item.cellY = cell[1];
                if (item.itemType != 5) {
                    LauncherModel.addOrMoveItemInDatabase(launcher, item, folderInfo.id, 0, item.cellX, item.cellY);
                }
            }
            content.addViewToCellLayout(view, -1, (int) item.id, lp, true);
            index++;
        }
        dirty = true;
    }

    /**
     * Counts the add-apps view if it is shown.
     */
    public final int getItemCount() {
        return content.shortcutsAndWidgets.getChildCount();
    }

    /**
     * Detaches the popup from the DragLayer and the drop targets and hands focus back to the
     * folder icon. It also runs any deferred resize. A drag in progress that leaves at most one
     * view flags the folder for replacement by onDropCompleted.
     */
    private void finishClose() {
        DragLayer layer = (DragLayer) getParent();
        if (layer != null) {
            layer.removeView(this);
        }
        dragController.dropTargets.remove(this);
        clearFocus();
        folderIcon.requestFocus();
        if (needsRelayout) {
            setupContentForNumItems(content.shortcutsAndWidgets.getChildCount());
            needsRelayout = false;
        }
        if (content.shortcutsAndWidgets.getChildCount() <= 1
                && (dragActive || needsIconUpdate) && dragActive) {
            pendingIconAnim = true;
        }
        needsIconUpdate = false;
    }

    /**
     * Once the icon's destroy animation ends, a folder left with one item becomes that item's
     * shortcut in the folder's cell. A folder with one item or none is removed from the database,
     * the workspace and the folder registry. Without a view in the grid, no animation runs and
     * onComplete is called at once.
     */
    private void replaceFolderWithFinalItem() {
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                CellLayout cellLayout = launcher.getCellLayout(folderInfo.container, folderInfo.screen);
                BubbleTextView target = null;
                // The counts are read when onComplete runs, which can be after the destroy
                // animation.
                if (getItemCount() == 1) {
                    FolderItem item = folderInfo.items.get(0);
                    target = (BubbleTextView) launcher.inflater.inflate(R.layout.application, cellLayout, false);
                    target.applyFromShortcutInfo(item, launcher.iconCache);
                    target.setOnClickListener(launcher);
                    LauncherModel.addOrMoveItemInDatabase(launcher, item, folderInfo.container, folderInfo.screen, folderInfo.cellX, folderInfo.cellY);
                }

                if (getItemCount() <= 1) {
                    LauncherModel.deleteItemFromDatabase(launcher, folderInfo);
                    cellLayout.removeView(folderIcon);
                    if ((folderIcon instanceof DragSource)) {
                        dragController.dropTargets.remove(folderIcon);
                    }

                    CategoryNames.usedNames.remove(folderInfo.title.toString());
                    Launcher.folders.remove(folderInfo.id);
                }
                if (target != null) {
                    Launcher.getWorkspace().addInScreen(target, folderInfo.container, folderInfo.screen, folderInfo.cellX, folderInfo.cellY, folderInfo.spanX, folderInfo.spanY, false);
                }
            }
        };
        // The animation is sized from the first remaining view's top drawable.
        View child = content.shortcutsAndWidgets.getChildAt(0);
        if (child != null) {
            Drawable drawable = ((TextView) child).getCompoundDrawables()[1];
            folderIcon.prepareDestroyAnimation(drawable.getIntrinsicWidth(), child.getMeasuredWidth());
            folderIcon.performDestroyAnimation(drawable, onComplete);
        } else {
            onComplete.run();
        }
        folderDestroyed = true;
    }

    /**
     * Points all four focus directions of the name field at the last view, so keys move from the
     * field into the grid.
     */
    private void updateNextFocus() {
        int last = content.shortcutsAndWidgets.getChildCount() - 1;
        View child = content.shortcutsAndWidgets.getChildAt(last);
        if (child != null) {
            nameEdit.setNextFocusDownId(child.getId());
            nameEdit.setNextFocusRightId(child.getId());
            nameEdit.setNextFocusLeftId(child.getId());
            nameEdit.setNextFocusUpId(child.getId());
        }
    }

    @Override
    public final void onDrop(DragSource.DragObject d) {
        FolderItem item;
        if ((d.dragInfo instanceof LauncherAppInfo)) {
            item = new FolderItem((LauncherAppInfo) d.dragInfo);
            item.spanX = 1;
            item.spanY = 1;
        } else {
            item = (FolderItem) d.dragInfo;
        }

        if (item == draggedItem) {
            FolderItem tag = (FolderItem) draggedView.getTag();
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) draggedView.getLayoutParams();
            tag.cellX = (lp.cellX = draggedItemPosition[0]);
            tag.cellY = (lp.cellY = draggedItemPosition[1]);
            content.addViewToCellLayout(draggedView, -1, (int) item.id, lp, true);
            // If the drag view was never drawn there is nothing to animate, so the view is simply
            // shown.
            if (d.dragView.hasDrawn) {
                launcher.dragLayer.animateViewIntoPosition(d.dragView, draggedView, -1, null, null);
            } else {
                d.deferDragViewCleanupPostAnimation = false;
                draggedView.setVisibility(View.VISIBLE);
            }

            dirty = true;
            resizeGrid(content.shortcutsAndWidgets.getChildCount());
            // itemPlaced must be set before addItem, so the onItemAdded it triggers leaves the
            // view alone.
            itemPlaced = true;
        }
        folderInfo.addItem(item);
    }

    /**
     * Adding through folderInfo calls onItemAdded, which creates the view and its sort row.
     */
    public final void addItem(FolderItem item) {
        folderInfo.addItem(item);
    }

    /**
     * Places a newly added item, writes its cell, adds its view and moves the add-apps button
     * after it, then stores a sort factor in the background. Items without a cell take the cell
     * after the last item; 6 items on 4 columns give (1,1).
     */
    @Override
    public final void onItemAdded(final FolderItem item) {
        if ((item.cellX == -1) && (item.cellY == -1)) {
            item.cellX = ((folderInfo.items.size() - 1) % countX);
            item.cellY = ((folderInfo.items.size() - 1) / countX);
        }
        if (itemPlaced) {
            return;
        }
        // The add-apps view is removed so the new item can take its cell.
        if ((item.itemType != 5) && (addAppsItem != null)) {
            View addAppsView = findViewFor(addAppsItem);
            if (addAppsView != null) {
                content.removeView(addAppsView);
            }
        }
        // A full grid grows by one slot and the search is repeated.
        if (!findFreeCell(item)) {
            setupContentForNumItems(content.shortcutsAndWidgets.getChildCount() + 1);
            findFreeCell(item);
        }
        dirty = true;
        LauncherModel.addOrMoveItemInDatabase(launcher, item, folderInfo.id, 0, item.cellX, item.cellY);
        addItemView(item);
        if (item.itemType != 5) {
            addAddAppsButton();
        }
        BackgroundExecutor.runInBackground(new Job() {
            @Override
            public void run() {
                sortModels = sortDao.queryByFolder(folderInfo.title.toString());
                int size = sortModels != null ? sortModels.size() : 0;
                // New items go after the last sorted item
                double factor = size > 0 ? (sortModels.get(size - 1).sortFactor + 1.0) / 2.0 : 1.1;
                saveSortFactor(item, factor);
            }
        });
        orderChanged = true;
    }

    /**
     * While an open or close animation runs (openState 1), resizing is deferred to finishClose
     * through needsRelayout. A folder is removed when its last app leaves, and otherwise stays.
     */
    @Override
    public final void onItemRemoved(FolderItem item) {
        dirty = true;
        // A dragged item's view was already removed in onLongClick, so only the cache is marked
        // stale.
        if (item == draggedItem) {
            return;
        }
        View itemView = findViewFor(item);
        content.removeView(itemView);
        if (openState == 1) {
            needsRelayout = true;
        } else {
            setupContentForNumItems(content.shortcutsAndWidgets.getChildCount());
        }
        if (folderInfo.items.isEmpty()) {
            replaceFolderWithFinalItem();
            // A closed folder keeps its add-apps button: left alone, it would count as a last item.
            removeAddAppsButton();
        }
    }

    /**
     * Scans rows, then columns, for the view whose tag is this exact item; returns null when none
     * matches.
     */
    private View findViewFor(FolderItem item) {
        for (int i = 0; ; i++) {
            if (i >= content.countY) {
                return null;
            }
            for (int j = 0; j < content.countX; j++) {
                View view = content.shortcutsAndWidgets.getChildAt(j, i);
                if ((view == null) || (view.getTag() != item)) {
                    continue;
                }
                return view;
            }
        }
    }

    @Override
    public final void onChanged() {
        updateNextFocus();
    }

    @Override
    public final void onTitleChanged(String title) {
    }

    /**
     * Rebuilds the row-major list of item views only when dirty. A clean cache is returned as
     * built, whatever arguments were given then. The dragged item is left out unless all is true,
     * and the add-apps view is included only on request.
     */
    public final ArrayList<View> getItemViews(boolean all, boolean includeAddAppsButton) {
        if (dirty) {
            cachedViews.clear();
            int count = 0;
            outer:
            for (int i = 0; i < content.countY; i++) {
                for (int k = 0; k < content.countX; k++) {
                    View view = content.shortcutsAndWidgets.getChildAt(k, i);
                    if (view != null) {
                        FolderItem item = (FolderItem) view.getTag();
                        if ((item != draggedItem) || (all)) {
                            if (item.itemType == 5) {
                                if (includeAddAppsButton) {
                                    cachedViews.add(view);
                                    count++;
                                }
                            } else {
                                cachedViews.add(view);
                                count++;
                            }
                        }
                        if (count >= Integer.MAX_VALUE) {
                            break outer;
                        }
                    }
                }
            }
            dirty = false;
        }
        return cachedViews;
    }

    @Override
    public final void getLocation(int[] pos) {
        DragLayer dl = launcher.dragLayer;
        pos[0] = 0;
        pos[1] = 0;
        dl.getLocationInDragLayer(this, pos);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus reaching the name field starts editing.
        if ((v == nameEdit) && (hasFocus)) {
            showNameEditor();
        }
    }

    /**
     * Orders items by row-major cell index over a given column count; with 4 columns, cell (1,2)
     * has index 9.
     */
    final class ItemPositionComparator implements Comparator {
        int columns;

        @Override
        public int compare(Object left, Object right) {
            return compareCells((FolderItem) left, (FolderItem) right);
        }

        public ItemPositionComparator(int columns) {
            this.columns = columns;
        }

        private int compareCells(FolderItem left, FolderItem right) {
            return left.cellY * columns + left.cellX - (right.cellY * columns + right.cellX);
        }
    }
}
