/*
 * Builds the launcher's settings screen from the legacy preference XML and wires its entries to
 * actions: the about, feedback and lockscreen-background screens, the store page, the wallpaper
 * chooser and a home reset. The lockscreen checkbox starts or stops LockScreenService and enables
 * or disables the background entry, and onResume syncs both from the stored "ENABLE_LOCKSCREEN"
 * flag. onPostCreate styles the list, loads the preferences, then styles the action bar and status
 * bar. On extra large screens with Honeycomb or later, setupPreferences returns before loading
 * anything, so the two preference fields stay null and onBuildHeaders adds no headers.
 */
package com.albelio.launcher.app;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.ui.view.SeekBarPreference;
import com.albelio.launcher.lockscreen.core.LockScreenService;
import com.albelio.launcher.wallpaper.LockscreenBgActivity;
import com.albelio.launcher.widget.feedback.FeedbackActivity;

import java.util.List;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import unnamed.AndroidUtils;
import unnamed.AnalyticsTracker;
import unnamed.AppLoader;
import unnamed.AppSortDao;
import unnamed.HomeResetter;
import unnamed.PrefsWriter;

public class PreferencesActivity extends PreferenceActivity {
	/**
	 * Static, so it is shared by every instance; onPostCreate sets it on each creation, and the
	 * summary listener fills it in lazily for a SeekBarPreference.
	 */
	private static AppSortDao settingsStore;
	/**
	 * Set only in the legacy branch of setupPreferences, so it is null in fragment mode; onResume
	 * checks for that.
	 */
	Preference lockscreenBgPreference;
	CheckBoxPreference lockscreenCheckBox;

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String stringValue = newValue.toString();

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				// findIndexOfValue returns -1 when no entry has this value, and the summary is
				// then set to null, which clears it.
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			} else {
				if (preference instanceof SeekBarPreference) {
					if (settingsStore == null)
						settingsStore = AppSortDao.getInstance(preference.getContext());
				}
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}
			// Returning true accepts the change, so the new value is kept.
			return true;
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		getListView().setFitsSystemWindows(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Fully opaque light grey, with red, green and blue each at 0xEB.
		getListView().setBackgroundColor(Color.argb(0xFF, 0xEB, 0xEB, 0xEB));
		// The half-dip divider is converted to pixels, and the int cast then drops any fractional
		// part.
		getListView().setDividerHeight((int) AndroidUtils.dipToPxFloat(this, 0.5f));
		getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		int paddingLeft = getListView().getPaddingLeft();
		getListView().setPadding(0, 0, 0, 0);

		setupPreferences();
		settingsStore = AppSortDao.getInstance(this);
		setupActionBar();
		// 设置沉浸式
		applyTranslucentStatusBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, so even items that are not handled count as consumed.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// region switches, checkboxes
	private void setupPreferences() {
		// The mask isolates the screen-size bits of screenLayout so they can be compared with the
		// XLARGE constant.
		boolean modernFragmentMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
		// Fragment mode skips all loading, so none of the findPreference calls below run.
		if (modernFragmentMode)
			return;
		{
			// load legacy settings for phones or older android versions
			addPreferencesFromResource(R.xml.pref_general);

			PreferenceCategory categoryDebug = (PreferenceCategory) findPreference("DEBUG_SETTINGS");
			// The debug category is removed only when the XML defines it.
			if (categoryDebug != null)
				getPreferenceScreen().removePreference(categoryDebug);

			// about
			findPreference("KEY_ABOUT").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(PreferencesActivity.this, AboutActivity.class);
					startActivity(intent);
					// Returning false reports the click as not handled; the activity has already
					// been started.
					return false;
				}
			});
			findPreference("VERSION").setSummary(AndroidUtils.getPackageStringField(this));
			// 意见反馈
			findPreference("FEED_BACK").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Logs an analytics event before the feedback screen opens.
					AnalyticsTracker.onEvent(getApplicationContext(), "4e6567b6ef2670ce732e230c1e70ace2");
					Intent intent = new Intent(PreferencesActivity.this, FeedbackActivity.class);
					AppLoader.startActivity(intent);
					return false;
				}
			});
			// 检查更新
			findPreference("CHECK_UPDATE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openStorePage();
					return false;
				}
			});
			// 更换壁纸
			lockscreenBgPreference = findPreference("CHANGE_LOCKSCREEN_BG");
			// A missing flag reads as false, so the background entry stays disabled until the
			// lockscreen is turned on.
			boolean enabled = PrefsWriter.prefs.getBoolean("ENABLE_LOCKSCREEN", false);
			lockscreenBgPreference.setEnabled(enabled);
			lockscreenBgPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(getApplicationContext(), LockscreenBgActivity.class);
					startActivity(i);
					return false;
				}
			});

			// 锁屏设置，以及启动锁屏服务
			lockscreenCheckBox = (CheckBoxPreference) findPreference("ENABLE_LOCKSCREEN");
			lockscreenCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// A CheckBoxPreference delivers its new value as a Boolean, so the cast holds
					// here.
					boolean isChecked = (Boolean) newValue;
					if (isChecked) {
						startService(new Intent(preference.getContext(), LockScreenService.class));
						lockscreenBgPreference.setEnabled(true);
					} else {
						stopService(new Intent(preference.getContext(), LockScreenService.class));
						// Turning off the lockscreen also makes the disabled entry draw its view
						// as disabled.
						lockscreenBgPreference.setShouldDisableView(true);
						lockscreenBgPreference.setEnabled(false);
					}
					// Sets the checkbox directly; returning true also lets the new value be kept.
					lockscreenCheckBox.setChecked((Boolean) newValue);
					return true;
				}
			});
			// reset home
			findPreference("RESET_HOME").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Hands the activity and FakeHome.class to HomeResetter.reset.
					HomeResetter.reset(PreferencesActivity.this, FakeHome.class);
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					return false;
				}
			});
			// 更换壁纸
			findPreference("WALLPAPER").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), getText(R.string.chooser_wallpaper));
					// Request code 1000 pairs with the case in onActivityResult, which finishes
					// the activity when a result comes back.
					startActivityForResult(intent, 1000);
					// The settings screen closes as soon as the chooser is launched.
					finish();
					return false;
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 1000 is the wallpaper chooser's request code; other codes are ignored.
		case 1000:
			finish();
			break;
		}
	}

	private void openStorePage() {
		final String appPackageName = getPackageName();
		// play_store_1 is formatted with this app's package name; if no activity can handle it,
		// play_store_2 is tried with the same name.
		String url = getString(R.string.play_store_1, appPackageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// SINGLE_TOP together with CLEAR_TOP reuse an existing instance of the target activity and
		// clear the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			AppLoader.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			String url1 = getString(R.string.play_store_2, appPackageName);
			Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
			intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A second ActivityNotFoundException from this fallback is not caught.
			AppLoader.startActivity(intent1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the stored flag here keeps the UI in step with changes made while this screen
		// was in the background.
		boolean isChecked = PrefsWriter.prefs.getBoolean("ENABLE_LOCKSCREEN", false);
		// preferences are not loaded on extra large screens in fragment mode
		if (lockscreenCheckBox == null || lockscreenBgPreference == null)
			return;
		lockscreenCheckBox.setChecked(isChecked);
		lockscreenBgPreference.setEnabled(isChecked);
	}

	@Override
	public boolean onIsMultiPane() {
		boolean isXLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
		// True only when the screen is extra large and the fragment-mode condition used in
		// setupPreferences does not hold.
		return isXLarge && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) == false;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<Header> target) {
	}

	// endregion

	private void setupActionBar() {
		SpannableString s = new SpannableString(getTitle());
		// A size of 20 with dip set to true means 20 density-independent pixels, applied to the
		// whole title from 0 to its length.
		s.setSpan(new AbsoluteSizeSpan(20, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new AbsoluteSizeSpan(20, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(s);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void applyTranslucentStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			// The flag is ORed in so the other window flags stay as they are.
			winParams.flags |= bits;
			window.setAttributes(winParams);

			// With the status bar translucent, the tint manager draws the action-bar colour behind
			// it.
			SystemBarTintManager tintHelper = new SystemBarTintManager(this);
			// The tint view is shown and coloured only when the status bar is available.
			tintHelper.setStatusBarTintEnabled(true);
			tintHelper.setStatusBarTintResource(R.color.actionbar_bg_blue);
		}
	}

}
