/*
 * Exercises the settings screen by tapping its preference rows and reading what the shadow
 * application recorded: started and stopped services, started activities and stored preferences.
 * Each test opens a fresh settings activity in openSettings. Several tests then replay the
 * launched intent into the next screen's activity, so a whole path from a settings row to its
 * final intent is covered. Only intents are inspected; no other app ever runs.
 */
package com.albelio.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.albelio.launcher.R;
import com.albelio.launcher.lockscreen.core.LockScreenService;
import com.albelio.launcher.track.CoreService;
import com.albelio.launcher.wallpaper.LockscreenBgActivity;
import com.albelio.launcher.wallpaper.WallpaperActivity;
import com.albelio.launcher.widget.feedback.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import unnamed.PrefsWriter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private ShadowApplication shadowApp;
	private PreferencesActivity settings;

	@Before
	public void openSettings() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		settings = Robolectric.buildActivity(PreferencesActivity.class, new Intent(app, PreferencesActivity.class)).setup().get();
	}

	/** Taps the entry in the settings list, as the user does. */
	private void click(String key) {
		// Finds the preference's position in the root adapter and clicks that list item, so the
		// screen's own click handling runs; a key that is missing or not in the adapter causes no
		// click.
		Preference preference = settings.findPreference(key);
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == preference)
				settings.getListView().performItemClick(null, i, 0);
	}

	private Intent nextActivity() {
		// Pops the oldest activity start not yet read, or null when none is queued, so each call
		// consumes one start.
		return shadowApp.getNextStartedActivity();
	}

	@Test
	public void showsTheVersionAndHidesTheDebugCategory() {
		// The debug category must be absent from the hierarchy, not merely hidden, so
		// findPreference returns null.
		assertEquals("1.0", settings.findPreference("VERSION").getSummary());
		assertNull(settings.findPreference("DEBUG_SETTINGS"));
	}

	@Test
	public void lockScreenSwitchStartsAndStopsTheServiceAndTogglesTheBackgroundEntry() {
		Preference background = settings.findPreference("CHANGE_LOCKSCREEN_BG");
		// The background entry stays disabled until the lock screen is switched on.
		assertFalse(background.isEnabled());
		click("ENABLE_LOCKSCREEN");
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertTrue(PrefsWriter.prefs.getBoolean("ENABLE_LOCKSCREEN", false));
		click("CHANGE_LOCKSCREEN_BG");
		assertEquals(LockscreenBgActivity.class.getName(), nextActivity().getComponent().getClassName());

		// The second tap turns the switch back off, which stops the service and disables the
		// background entry again.
		click("ENABLE_LOCKSCREEN");
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertFalse(PrefsWriter.prefs.getBoolean("ENABLE_LOCKSCREEN", true));
		assertFalse(background.isEnabled());
		click("CHANGE_LOCKSCREEN_BG");
		// A disabled preference ignores the tap, so no activity start is queued.
		assertNull(nextActivity());
	}

	@Test
	public void checkUpdateOpensTheStorePageAndFallsBackToTheWebPage() {
		String pkg = app.getPackageName();
		click("CHECK_UPDATE");
		// With activity checks off, the store address is started as it is, even though nothing
		// resolves it.
		assertEquals(app.getString(R.string.play_store_1, pkg), nextActivity().getDataString());

		// No store app: only a browser answers the web address.
		String web = app.getString(R.string.play_store_2, pkg);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// With checking on, an intent that no registered activity handles fails to start. The
		// store address has no handler, so the screen falls back to the web address the browser
		// answers.
		shadowApp.checkActivities(true);
		click("CHECK_UPDATE");
		assertEquals(web, nextActivity().getDataString());
		// Restores the default, so unresolved intents start again.
		shadowApp.checkActivities(false);
	}

	@Test
	public void resetHomeSendsTheHomeIntentAndTurnsFakeHomeOffAgain() {
		click("RESET_HOME");
		assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
		// The home component used to force the home chooser must not stay enabled once the home
		// intent has been sent.
		assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FakeHome.class)));
	}

	@Test
	public void wallpaperSendsTheSetWallpaperChooser() {
		click("WALLPAPER");
		Intent chooser = nextActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real set-wallpaper intent, and resolving that intent must land on
		// the app's own WallpaperActivity.
		Intent setWallpaper = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(WallpaperActivity.class.getName(), app.getPackageManager().resolveActivity(setWallpaper, 0).activityInfo.name);
	}

	@Test
	public void aboutOpensWebsiteSocialPageMailAndThePrivacyPage() {
		click("KEY_ABOUT");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextActivity()).setup().get();
		about.findViewById(R.id.website).performClick();
		assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
		about.findViewById(R.id.facebook).performClick();
		assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
		about.findViewById(R.id.email).performClick();
		// Mail also goes through a chooser, so the SENDTO intent sits in its EXTRA_INTENT.
		assertEquals(Intent.ACTION_SENDTO, ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		about.findViewById(R.id.privacy).performClick();

		// The privacy button's intent is replayed into WebActivity, whose first content child is
		// the web view that loaded the page.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, nextActivity()).setup().get();
		assertEquals(app.getString(R.string.menu_privacy_policy), page.getTitle().toString());
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.vistaline.example/privacy.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedbackScreenMailsWhatTheUserWrote() {
		click("FEED_BACK");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, nextActivity()).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_text)).setText("Folders are great");
		feedback.findViewById(R.id.feedback_send).performClick();
		// The send button wraps the mail in a chooser, and the typed text travels as its
		// EXTRA_TEXT.
		Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Folders are great", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void launcherStartsCoreServiceWhoseNotificationOpensSettings() {
		Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
		Intent started;
		// Launcher setup starts several services, so the queue is drained until the CoreService
		// start appears.
		do {
			started = shadowApp.getNextStartedService();
		} while (!started.getComponent().getClassName().equals(CoreService.class.getName()));
		// startCommand(0, 1) passes flags 0 and start id 1. After it returns, the service must be
		// in the foreground under the id asserted below.
		CoreService service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1).get();
		assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PreferencesActivity.class.getName(), open.getComponent().getClassName());
	}
}
