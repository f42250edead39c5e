package com.albelio.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.albelio.launcher.R;
import com.albelio.launcher.widget.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	private Intent nextActivity() {
		return shadowApp.getNextStartedActivity();
	}

	@Test
	public void aboutOpensWebsiteMailAndThePrivacyPage() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
		about.findViewById(R.id.website).performClick();
		assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
		about.findViewById(R.id.email).performClick();
		assertEquals(Intent.ACTION_SENDTO, ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		about.findViewById(R.id.privacy).performClick();

		WebActivity page = Robolectric.buildActivity(WebActivity.class, nextActivity()).setup().get();
		assertEquals(app.getString(R.string.menu_privacy_policy), page.getTitle().toString());
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.vistaline.example/privacy.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedbackScreenMailsWhatTheUserWrote() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_text)).setText("Folders are great");
		feedback.findViewById(R.id.feedback_send).performClick();
		Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Folders are great", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
