/*
 * Drives the lock screen service as a device would. The settings flag is switched on, the service
 * is built with its own base context, and a screen-off broadcast makes it add its overlay to the
 * window manager, whose added views overlays() reads. Notifications are fed in through NLService
 * before lock(), so the overlay lists them. Gestures are synthesized as touch streams on the
 * overlay root. Executor work reaches the views only after idle() pumps the main looper, so tests
 * idle after every action and before every check.
 */
package com.albelio.launcher.lockscreen;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.albelio.launcher.R;
import com.albelio.launcher.app.LockBgActivity;
import com.albelio.launcher.lockscreen.core.LockScreenService;
import com.albelio.launcher.lockscreen.ui.LockView;
import com.albelio.launcher.lockscreen.widgets.EnhancedListView;
import com.albelio.launcher.notifications.NLService;
import com.albelio.launcher.wallpaper.ImageItem;
import com.albelio.launcher.wallpaper.LockscreenBgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.LockScreenBgEvent;
import unnamed.NotificationAdapter;
import unnamed.NotificationCache;
import unnamed.PrefsWriter;
import unnamed.SharedInstanceHolder;
import unnamed.ThinTypefaceHolder;
import unnamed.WallpaperDbHelper;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockScreenService> service;

    @Before
    public void enable() throws Exception {
        // Switches the lock screen on before any service is built, as the settings switch does.
        PrefsWriter.saveBoolean("ENABLE_LOCKSCREEN", true, true);
        // The cache is a process singleton: each test's application gets a fresh one.
        Field instance = NotificationCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new cache for this test's
        // application, holding no notifications from earlier tests.
        instance.set(null, null);
    }

    @After
    public void stop() {
        // Only tests that called lock() built a service; destroying it runs the service's teardown
        // before the next test.
        if (service != null) {
            service.destroy();
        }
    }

    // Android starts the service (the settings screen does), then the screen goes off.
    private View lock() {
        service = Robolectric.buildService(LockScreenService.class);
        // The controller is attached by hand so that the service's base context can be replaced
        // before create() runs.
        ReflectionHelpers.callInstanceMethod(service, "attach");
        // As on a device, the service's own base context inflates views with the service as their context.
        Context base = app.createConfigurationContext(app.getResources().getConfiguration());
        // Views inflated from this context see the service, not the application, as their outer
        // context.
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, service.get()));
        ReflectionHelpers.setField(service.get(), "mBase", base);
        service.create().startCommand(0, 1);
        // The overlay appears on screen-off. Fifty idle rounds give 5 s of looper time and about
        // half a second of real time for its setup, and null is returned when no view was added.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        return overlays().isEmpty() ? null : overlays().get(0);
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews();
    }

    // Background jobs run on the executor's threads; their results come back through the main looper.
    private void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Each round moves the looper clock by 100 ms, then sleeps 10 ms so executor threads
            // can post their results for the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private List<String> started() {
        List<String> names = new ArrayList<>();
        // Drains the queue, so a bare call discards earlier starts, as several tests do before a
        // gesture.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static void touch(View target, int action, float x, float y) {
        // Down time and event time are equal and metaState is 0; each event is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void drag(View root, float x, float y, float dx, float dy) {
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        // Moves in five equal steps. For example, with dy of -400 the finger passes -80, -160,
        // -240, -320 and -400 before lifting at the end point.
        for (int i = 1; i <= 5; i++) {
            touch(root, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        touch(root, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Uses window coordinates because events are dispatched to the overlay root.
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private void post(String pkg, int id, long postTime) {
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        // The id doubles as the request code, so each notification gets its own PendingIntent that
        // opens LockBgActivity.
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent(app, LockBgActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Ann " + id).setContentText("Lunch?").setContentIntent(open).build();
        // postTime is passed in as given, so tests can date a notification in the past.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, id, "t", Process.myUid(), 0, n,
                Process.myUserHandle(), null, postTime));
        idle(2);
    }

    @Test
    public void screenOffShowsTheOverlayWithItsThinClock() {
        View overlay = lock();
        assertNotNull(overlay);
        TextView time = overlay.findViewById(R.id.timeDisplay);
        assertSame(ThinTypefaceHolder.getThinTypeface(), time.getTypeface());
        // Accepts a one- or two-digit hour with two-digit minutes, such as 9:05 or 12:30.
        assertTrue(time.getText().toString().matches("1?\\d:\\d\\d"));
        // Showing the lock also starts LockBgActivity.
        assertTrue(started().contains(LockBgActivity.class.getName()));
    }

    @Test
    public void swipingUpFromAQuickLaunchIconUnlocksAndStartsThatApp() {
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering a dialer that answers ACTION_DIAL gives the quick-launch icon an app to
        // resolve to.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        View overlay = lock();
        ImageView icon = overlay.findViewById(R.id.iv_1);
        // Waits up to 50 rounds for the icon to load; started() then clears the earlier starts.
        for (int i = 0; i < 50 && icon.getDrawable() == null; i++) {
            idle(1);
        }
        started();
        float[] at = centre(icon);
        // Dragging up by half the overlay height from the icon's centre must remove the overlay
        // and start the dialer and nothing else.
        drag(overlay, at[0], at[1], 0, -overlay.getHeight() / 2f);
        idle(1);
        assertTrue(overlays().isEmpty());
        assertEquals(List.of(dialer.getClassName()), started());
    }

    @Test
    public void aShortSwipeLeavesTheLockInPlace() {
        View overlay = lock();
        // A drag of a sixth of the height from near the bottom is too short: the overlay stays and
        // the lock view settles back at translation 0.
        drag(overlay, 100, overlay.getHeight() - 10, 0, -overlay.getHeight() / 6f);
        idle(5);
        assertEquals(1, overlays().size());
        assertEquals(0f, overlay.findViewById(R.id.overlay_lockview).getTranslationY(), 0f);
    }

    @Test
    public void postedNotificationsAreListedOpenedOnTapAndCancelledOnSwipe() {
        post("com.example.chat", 7, System.currentTimeMillis());
        post("com.example.chat", 8, System.currentTimeMillis());
        View overlay = lock();
        EnhancedListView list = overlay.findViewById(R.id.enhanced_list);
        NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        started();

        float[] row = centre(list.getChildAt(0));
        // A drag of 80% of the list width to the right dismisses the first row and sends the
        // listener command broadcast, with command 3 and the row's package.
        drag(overlay, row[0], row[1], list.getWidth() * 0.8f, 0);
        idle(5);
        assertEquals(1, adapter.getCount());
        Intent cancel = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.albelio.launcher.app.NOTIFICATION_LISTENER_SERVICE_COMMAND".equals(i.getAction()))
                .findFirst().get();
        assertEquals(3, cancel.getIntExtra("command", 0));
        assertEquals("com.example.chat", cancel.getStringExtra("pkg"));

        row = centre(list.getChildAt(0));
        // A tap on the remaining row starts its content intent, empties the list and removes the
        // overlay.
        touch(overlay, MotionEvent.ACTION_DOWN, row[0], row[1]);
        touch(overlay, MotionEvent.ACTION_UP, row[0], row[1]);
        idle(10);
        assertEquals(0, adapter.getCount());
        assertEquals(List.of(LockBgActivity.class.getName()), started());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void notificationsPostedAtTheSameTimesAreAllListed() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 32; i++) {
            // i % 2 alternates post times between now - 1 and now, so 16 notifications share each
            // time; all 32 must stay separate entries.
            post("com.example.chat", i, now - 1 + i % 2);
        }
        LockView lockView = lock().findViewById(R.id.overlay_lockview);
        assertEquals(32, lockView.adapter.getCount());
    }

    @Test
    public void anAlarmTakesTheOverlayAway() {
        lock();
        // The alarm-done broadcast removes the overlay.
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_DONE"));
        idle(2);
        assertTrue(overlays().isEmpty());

        // The service's own receiver is exported: clock apps send these from outside.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // A fresh screen-off brings the overlay back before the second alarm action is sent.
        idle(2);
        app.sendBroadcast(new Intent("com.lge.clock.alarmclock"));
        idle(2);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void theMenuChangesTheBackgroundOrTurnsTheLockScreenOff() {
        View overlay = lock();
        started();
        // The wallpaper button opens a popup, and its item 0 opens the lock background picker.
        overlay.findViewById(R.id.set_wallpapaer).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(List.of(LockscreenBgActivity.class.getName()), started());

        // Item 1 asks for confirmation. Accepting it stops the service, clears the flag and
        // removes this overlay.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PrefsWriter.prefs.getBoolean("ENABLE_LOCKSCREEN", true));
        assertFalse(overlays().contains(overlay));
    }

    @Test
    public void theBackgroundRotatesEveryHalfHour() {
        WallpaperDbHelper db = new WallpaperDbHelper(app);
        ImageItem item = new ImageItem(ImageItem.TYPE_RESID, "lk_003_h");
        item.setChecked(true);
        // One checked lock-screen image is stored before the service starts, so the rotation has
        // an image to pick.
        db.insertImage(item, ImageItem.USAGE_LOCKSCREEN);
        View lockView = lock().findViewById(R.id.overlay_lockview);
        idle(5);
        Drawable first = lockView.getBackground();
        // The service reads the wall clock, which the looper's clock does not move.
        ReflectionHelpers.setField(service.get(), "lastShownTime", System.currentTimeMillis() - Duration.ofMinutes(31).toMillis());
        // Advancing the looper 31 minutes lets the timer fire, and the backdated lastShownTime
        // makes the interval count as passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        // Up to 100 rounds are allowed for the next image to load on a background thread and reach
        // the view.
        for (int i = 0; i < 100 && lockView.getBackground() == first; i++) {
            idle(1);
        }
        assertNotSame(first, lockView.getBackground());

        // Every checked image has been shown now; the next pick starts a new round.
        LockScreenBgEvent downloading = new LockScreenBgEvent(2, "lk_003_h");
        downloading.downloading = true;
        SharedInstanceHolder.getInstance().post(downloading);
    }

    @Test
    public void withNoImageCheckedTheDefaultBackgroundStaysAfterHalfAnHour() {
        View lockView = lock().findViewById(R.id.overlay_lockview);
        // The last checked image was unchecked: the default background is shown in auto mode.
        SharedInstanceHolder.getInstance().post(new LockScreenBgEvent(2, "lk_003_h"));
        idle(5);
        Drawable shown = lockView.getBackground();
        // Backdating makes the next timer tick due. With no image checked, the background must
        // still be the very same object.
        ReflectionHelpers.setField(service.get(), "lastShownTime", System.currentTimeMillis() - Duration.ofMinutes(31).toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        idle(5);
        assertSame(shown, lockView.getBackground());
    }

    @Test
    public void theBackgroundCacheHoldsNoMoreBytesThanItsSize() {
        LockView lockView = lock().findViewById(R.id.overlay_lockview);
        // Five different images pass through the cache, each given by its resource id as text.
        for (int res : new int[]{R.drawable.lk_003_h, R.drawable.lk_003_t, R.drawable.lk_004_t, R.drawable.lk_009_h, R.drawable.lk_009_t}) {
            lockView.setBackgroundImage(1, String.valueOf(res));
            idle(5);
        }
        LruCache<String, Bitmap> cache = ReflectionHelpers.getField(lockView, "bitmapCache");
        long bytes = 0;
        for (Bitmap kept : cache.snapshot().values()) {
            bytes += kept.getByteCount();
        }
        // The summed byte counts of the bitmaps the cache still holds must be positive and no more
        // than maxSize.
        assertTrue(bytes > 0 && bytes <= cache.maxSize());
    }

    @Test
    public void unlockingDropsNotificationsOlderThanHalfAnHour() {
        // This notification is 40 minutes old, past the half-hour limit, while the mail
        // notification is new.
        post("com.example.chat", 1, System.currentTimeMillis() - 40 * 60 * 1000L);
        post("com.example.mail", 2, System.currentTimeMillis());
        LockView lockView = lock().findViewById(R.id.overlay_lockview);
        assertEquals(2, lockView.adapter.getCount());
        // Unlocking prunes the cache and the adapter alike, so only the recent mail notification
        // remains.
        lockView.releaseLock();
        List<String> left = new ArrayList<>();
        NotificationCache.getInstance().forEachNotification(info -> left.add(info.pkg_name));
        assertEquals(List.of("com.example.mail"), left);
        assertEquals(1, lockView.adapter.getCount());
    }
}
