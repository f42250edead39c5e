/*
 * Runs a lock screen as a full-screen overlay window over the system keyguard and keeps its
 * background rotating among the user's checked wallpaper images. onCreate builds everything in
 * order: bus registration, broadcast receivers, keyguard handling, then the overlay view and its
 * first background. After that, broadcasts and bus events drive showOverlay and hideOverlay. Those
 * two methods share the overlayAdded flag and start or cancel the 30-minute bgRotateTask on the
 * application handler. The background state is shared by the event handlers and the rotation task:
 * the checked image list, the indices shown in the current round, the current item and the last
 * change time.
 */
package com.albelio.launcher.lockscreen.core;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.albelio.launcher.R;
import com.albelio.launcher.app.LauncherApplication;
import com.albelio.launcher.app.LockBgActivity;
import com.albelio.launcher.ext.model.NotificationInfo;
import com.albelio.launcher.ext.ui.view.GestureLayout;
import com.albelio.launcher.lockscreen.ui.LockView;
import com.albelio.launcher.lockscreen.observer.LockScreenReceiver;
import com.albelio.launcher.lockscreen.ui.NotifyRefreshTask;
import com.albelio.launcher.wallpaper.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import unnamed.AppListManager;
import unnamed.Job;
import unnamed.LockScreenBgEvent;
import unnamed.PrefsWriter;
import unnamed.WallpaperDbHelper;
import unnamed.SharedInstanceHolder;
import unnamed.ActionEvent;
import unnamed.IntHolder;
import unnamed.NotificationCache;
import unnamed.BackgroundExecutor;
import unnamed.TraceHelper;
import unnamed.ScreenChangeEvent;
import unnamed.LockScreenHiddenEvent;
import com.squareup.otto.Subscribe;
import unnamed.CallStateListener;

public class LockScreenService extends Service {

    private static final String TAG = LockScreenService.class.getSimpleName();
    public static boolean running = false;
    /**
     * Only written here (true on create, false on destroy), never read.
     */
    private static boolean alive = true;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TelephonyManager telephonyManager;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private GestureLayout overlayLayout;
    private LockView lockView;
    private boolean overlayAdded = false;
    private final LockScreenReceiver screenReceiver = new LockScreenReceiver();

    private WallpaperDbHelper imageLoader;

    /**
     * Drawable shown whenever no wallpaper image is checked. It is passed to showBackground as a
     * decimal resource-id string.
     */
    private int defaultBgResId = R.drawable.lk_004_h;

    private ArrayList<ImageItem> imageItems;
    private ImageItem currentItem;
    /**
     * Millisecond time of the last background change. It starts at 0, so the first automatic
     * change always passes the 30-minute check.
     */
    private long lastShownTime;

    /**
     * Indices of images already shown in the current rotation round. pickRandomIndex walks this
     * list in order, so it is sorted before every pick.
     */
    private List<Integer> shownIndices = new ArrayList<Integer>();
    private Random random = new Random();

    // Picks a random index in [0, max] that is not contained in the sorted excluded list.
    private static int pickRandomIndex(Random random, int max, List<Integer> excludedIndices) {
        // The draw covers only the free slots, then is pushed past each excluded index it reaches.
        // With max 4 and excluded [1,3], a draw of 1 passes 1 to become 2 and stops at 3, and a
        // draw of 2 passes both to become 4, so results are 0, 2 or 4. The list must hold distinct
        // indices within [0, max] and fewer than max+1 of them. If the free count is 0 or less,
        // nextInt throws IllegalArgumentException.
        int size = max + 1;
        int value = random.nextInt(size - excludedIndices.size());
        Iterator<Integer> iterator = excludedIndices.iterator();
        while (iterator.hasNext() && value >= iterator.next()) value++;
        return value;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alive = true;
        AppListManager.getInstance();
        // Setup runs before any command arrives, so the overlay and receivers exist from creation
        // on.
        setupService();
    }

    private void setupService() {
        // Registers with the event bus so the @Subscribe methods below get events. onDestroy
        // undoes this.
        SharedInstanceHolder.getInstance().register(this);
        imageLoader = new WallpaperDbHelper(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(new CallStateListener(getApplication()), PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lockscreen.dismiss");
        intentFilter.addAction("com.lockscreen.showup");
        intentFilter.addAction("com.android.deskclock.ALARM_ALERT");
        intentFilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
        intentFilter.addAction("com.lge.clock.alarmclock");
        intentFilter.addAction("com.htc.worldclock.ALARM_ALERT");
        // The clock apps' alarm actions come from other apps, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }
        // Screen on and off reach only receivers registered at run time.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter);
        // imageLoader must already be set here, because createOverlayView loads the checked images
        // through it. The overlay must exist before showOverlay can add it.
        disableKeyguardIfInsecure();
        createOverlayView();
        // This flag is set in onScreenChange just before the service stops itself. Finding it here
        // means the service was recreated after that stop, so the flag is cleared and the overlay
        // is shown at once.
        if (PrefsWriter.prefs.getBoolean(
                "KILL_LOCKSCREEN_SERVICE", false)) {
            PrefsWriter
                    .saveBoolean("KILL_LOCKSCREEN_SERVICE",
                            false, false);
            showOverlay();
        }
    }

    private void disableKeyguardIfInsecure() {
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("albelio_lockscreen_keylock");
        }

        // The system keyguard is disabled only when it has no PIN, pattern or password. A secure
        // lock stays in front of this overlay.
        if (!(keyguardManager.isKeyguardSecure())) {
            keyguardLock.disableKeyguard();
        }
    }

    private void createOverlayView() {
        // A full-screen, translucent, non-focusable phone-type window that stays visible over the
        // lock screen, locked to portrait.
        layoutParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.FILL_PARENT,
                        WindowManager.LayoutParams.FILL_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        LayoutInflater inflater = LayoutInflater.from(this);
        overlayLayout = (GestureLayout) inflater.inflate(R.layout.layout_overlay, null);
        lockView = (LockView) overlayLayout.findViewById(R.id.overlay_lockview);
        // The list is created if the inflated layout left it null, so the add below cannot fail.
        if (overlayLayout.targetViews == null) {
            overlayLayout.targetViews = new ArrayList<>();
        }
        overlayLayout.targetViews.add(lockView);
        if (this.imageItems == null) {
            this.imageItems = new ArrayList<ImageItem>();
        }
        imageLoader.loadCheckedImages(imageItems);
        if (imageItems.size() > 0) {
            // With shownIndices empty at creation, this picks uniformly among all checked images.
            Collections.sort(shownIndices);
            int i = pickRandomIndex(random, imageItems.size() - 1, shownIndices);
            ImageItem item = imageItems.get(i);
            // Routed through the bus handler as if an event arrived, which reloads the checked
            // list again before applying.
            this.onLockScreenBgChanged(new LockScreenBgEvent(item.getType(), item.getPath()));
        }
    }

    private int pickNextBgIndex() {
        // Once every image has been shown (or fewer are checked now), the round starts over.
        if (shownIndices.size() >= imageItems.size()) {
            shownIndices.clear();
        }
        Collections.sort(shownIndices);
        return pickRandomIndex(random, imageItems.size() - 1, shownIndices);
    }

    // Rotates the background once it has been shown for 30 minutes.
    private Runnable bgRotateTask=new Runnable() {
        @Override
        public void run() {
            // If less than 30 minutes have passed since the last change, the task checks again in
            // another 30 minutes. Otherwise it applies a new image in auto mode. showBackground
            // then records the time and posts this task again, so the rotation keeps rescheduling
            // itself until hideOverlay cancels it.
            if(System.currentTimeMillis()-lastShownTime>1800000L) {
                // With no image checked, the default background stays.
                if (imageItems.isEmpty()) {
                    return;
                }
                if (shownIndices.size() == imageItems.size()) {
                    shownIndices.clear();
                }
                int i = pickNextBgIndex();
                ImageItem item = imageItems.get(i);
                applyItem(item, true);
                // The shown index is recorded after the pick, so the next pick in this round skips
                // it.
                shownIndices.add(i);
            }else{
                LauncherApplication.handler.postDelayed(bgRotateTask, 1800000L);
            }
        }

    };

    /**
     * Callers pass type 1 with a resource id as a string, and type 2 with a file path or URL. The
     * cover layer is fully opaque when the pager is on page 0 and transparent otherwise. A manual
     * change (autoMode false) always applies at once. An auto change applies only after 30 minutes
     * and then schedules the next rotation.
     */
    private void showBackground(int type, String path, boolean isLockscreen,boolean autoMode) {
        lockView.setCoverLayerAlpha(isLockscreen ? 1.0F : 0.0F);
        if(System.currentTimeMillis()-lastShownTime>1800000L || !autoMode) {
            lockView.setBackgroundImage(type, path);
            lastShownTime = System.currentTimeMillis();
            lockView.postInvalidate();
            if(autoMode)
                LauncherApplication.handler.postDelayed(bgRotateTask, 1800000L);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may recreate the service after killing it, but may not call onStartCommand
        // again.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Any exception here is swallowed so super.onDestroy still runs. Re-enabling the keyguard
        // first restores the system lock once this service is gone.
        try {
            alive = false;
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
            unregisterReceiver(actionReceiver);
            unregisterReceiver(screenReceiver);
            SharedInstanceHolder.getInstance().unregister(this);
            stopForeground(true);
        } catch (Exception e) {
        } finally {
            super.onDestroy();
        }
    }

    @Subscribe
    public void onScreenChange(ScreenChangeEvent event) {
        TraceHelper.trace();
        switch (event.type) {
            case 0:
                this.hideOverlay();
                break;
            case 2:
                // An insecure keyguard that is still showing makes the service persist a restart
                // flag, remove its overlay and stop. setupService reads that flag on the next
                // creation.
                if (keyguardManager.isKeyguardLocked() &&
                        !keyguardManager.isKeyguardSecure()) {
                    PrefsWriter
                            .saveBoolean("KILL_LOCKSCREEN_SERVICE",
                                    true, true);
                    this.hideOverlay();
                    stopSelf();
                    break;
                }
                if (!running) {
                    this.showOverlay();
                    // The checked images are reloaded off the calling thread so the overlay
                    // appears without waiting on the database.
                    BackgroundExecutor.runInBackground(new Job() {
                        @Override
                        public void run() {
                            if (imageItems == null) {
                                imageItems = new ArrayList<ImageItem>();
                            }
                            imageLoader.loadCheckedImages(imageItems);
                        }
                    });
                }
                // The pager opens on page 0 when new notifications exist and on page 1 otherwise.
                // It is re-synced only when the index actually changes.
                if (LauncherApplication.isNotificationEnabled()) {
                    if (NotificationCache.getInstance().hasNewNotifications()) {
                        if (lockView.pageIndex != 0) {
                            lockView.pageIndex = 0;
                            lockView.syncPagerPosition();
                        }
                    } else {
                        if (lockView.pageIndex != 1) {
                            lockView.pageIndex = 1;
                            lockView.syncPagerPosition();
                        }
                    }
                }
                TraceHelper.trace();
                break;
            case 4:
                lockView.refresh();
                TraceHelper.trace();
                break;
            default:
                break;
        }
    }

    private void showOverlay() {
        // The hidden flag is cleared even when the lock screen preference is off and the method
        // returns early.
        LockBgActivity.lockScreenHidden=false;
        if(!PrefsWriter.prefs.getBoolean("ENABLE_LOCKSCREEN", false))
            return;
        // Only the first call adds the window and starts rotation. Later calls, made while the
        // overlay is already shown, only mark every cached notification as no longer new.
        if (!overlayAdded) {
            overlayAdded = true;
            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }
            windowManager.addView(overlayLayout, layoutParams);
            if(imageItems.size()>0)
                LauncherApplication.handler.postDelayed(bgRotateTask, 1800000L);
        } else {
            NotificationCache.getInstance().forEachNotification(new NotificationCache.NotificationVisitor() {
                @Override
                public void accept(NotificationInfo info) {
                    info.isNew = false;
                }
            });
        }
        if (lockView.adapter != null) {
            // The refresh runs 100 ms later on the view's own queue, after the window has been
            // added.
            lockView.postDelayed(new NotifyRefreshTask(lockView), 100L);
        }
        LauncherApplication.handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = LauncherApplication.getContext();
                Intent intent = new Intent(context, LockBgActivity.class);
                // NEW_TASK is required when an activity is started from a non-activity context
                // such as the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Subscribe
    public void onLockScreenBgChanged(LockScreenBgEvent event) {
        if (this.imageItems == null) {
            this.imageItems = new ArrayList<ImageItem>();
        }
        // Every event reloads the checked list first, so the choices below reflect the user's
        // current selection.
        imageLoader.loadCheckedImages(imageItems);
        // While downloading, a fresh image from the rotation is applied immediately, without
        // recording it in shownIndices.
        if(event.downloading){
            if(this.imageItems.size()>0) {
                ImageItem item = this.imageItems.get(pickNextBgIndex());
                applyItem(item, false);
            }
            return;
        }
        if (this.imageItems.size() > 0) {
            // A selection event restarts the round. The background changes only when the event's
            // path matches the one on screen, and then another checked image is applied in its
            // place.
            if(event.selected){
                shownIndices.clear();
                ImageItem item = new ImageItem(event.type, event.path);
                if(currentItem!=null && item.getPath()!=null && item.getPath().equals(currentItem.getPath())){
                    applyItem(imageItems.get(pickNextBgIndex()), false);
                }

            }else{
                ImageItem item = new ImageItem(event.type, event.path);
                applyItem(item, false);
            }
        } else {
            // With no checked images, the default drawable is applied in auto mode. It therefore
            // appears only after 30 minutes since the last change, and it then schedules rotation.
            showBackground(1, String.valueOf(defaultBgResId), (lockView.pager != null ?
                            lockView.pager.getCurrentItem() : 0) == 0,
                    true);
        }
    }

    /**
     * currentItem is updated before the type switch, so it holds the item even when its type
     * matches no case.
     */
    private void applyItem(ImageItem item,boolean autoMode){
        currentItem=item;
        switch (item.getType()) {
            case ImageItem.TYPE_PATH:
                showBackground(2, item.getPath(), (lockView.pager != null ?
                                lockView.pager.getCurrentItem() : 0) == 0
                        ,autoMode);
                break;
            case ImageItem.TYPE_URL:
                showBackground(2, item.getPath(), (lockView.pager != null ?
                                lockView.pager.getCurrentItem() : 0) == 0
                        ,autoMode);
                break;
            case ImageItem.TYPE_RESID:
                // TYPE_RESID items store a drawable name, which is resolved to an id in this
                // package. getIdentifier returns 0 when the name is not found.
                int resId = getResources().getIdentifier(item.getPath(), "drawable", getPackageName());
                showBackground(1, String.valueOf(resId), (lockView.pager != null
                                ? lockView.pager.getCurrentItem() : 0) == 0
                        ,autoMode);
                break;
        }
    }

    public final void hideOverlay() {
        try {
            LockBgActivity.lockScreenHidden=true;
            // Only an attached overlay is torn down. overlayAdded is cleared after removeView
            // succeeds, and the rotation task is cancelled so it cannot change the background
            // while hidden. Exceptions are swallowed so callers such as the receiver and bus
            // handlers do not see them.
            if (overlayAdded) {
                NotificationCache.getInstance().forEachNotification(new NotificationCache.NotificationVisitor() {
                    @Override
                    public void accept(NotificationInfo info) {
                        info.isNew = false;
                    }
                });
                TraceHelper.trace();
                windowManager.removeView(overlayLayout);
                overlayAdded = false;
                SharedInstanceHolder.getInstance().post(new LockScreenHiddenEvent());
                LauncherApplication.handler.removeCallbacks(bgRotateTask);
            }
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The dismiss action and the listed clock apps' alarm actions all remove the overlay.
            // The showup action puts it back.
            if (action.equals("com.lockscreen.dismiss") || action.equals(
                    "com.android.deskclock.ALARM_ALERT") || action.equals(
                    "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT")
                    || action.equals("com.htc.worldclock.ALARM_ALERT") || action.equals(
                    "com.lge.clock.alarmclock")) {
                hideOverlay();
            } else if (action.equals("com.lockscreen.showup")) {
                showOverlay();
            }
        }
    };

    // The background picker posts 0 once it shows: the overlay steps aside so it can be seen.
    @Subscribe
    public void onPickerAction(ActionEvent event) {
        if (event.action == 0) {
            hideOverlay();
        }
    }

    /**
     * Puts the overlay back in place after a swipe that did not unlock.
     */
    public static final class ResetAnimation implements Runnable {
        final LockScreenService service;

        public ResetAnimation(LockScreenService service) {
            this.service = service;
        }

        @Override
        public void run() {
            // Animates the lock view's vertical offset back to 0 over 200 ms. The service's
            // lockView must already exist, which createOverlayView ensures during onCreate.
            service.lockView.animate().translationY(0f).setDuration(200);
        }
    }

    @Subscribe
    public void setActivityType(IntHolder box) {
        // Passes the posted integer straight to the lock view.
        lockView.setActivityType(box.value);
    }

}
