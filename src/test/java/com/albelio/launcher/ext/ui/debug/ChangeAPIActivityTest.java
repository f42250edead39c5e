package com.albelio.launcher.ext.ui.debug;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albelio.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class ChangeAPIActivityTest {
	private final String host = ApiConfig.getHost();
	private final int port = ApiConfig.getPort();
	private final boolean secure = ApiConfig.secure;

	@After
	public void restore() {
		ApiConfig.setServer(host, port, secure);
	}

	private void apply(String host, String port, boolean portInUrl) {
		ChangeAPIActivity activity = Robolectric.buildActivity(ChangeAPIActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangeAPIActivity.class)).setup().get();
		((TextView) activity.findViewById(R.id.actxt_host)).setText(host);
		((TextView) activity.findViewById(R.id.actxt_port)).setText(port);
		CheckBox box = (CheckBox) activity.findViewById(R.id.cb_port);
		box.setChecked(portInUrl);
		((ViewGroup) box.getParent()).getChildAt(3).performClick();
	}

	@Test
	public void appliedHostAndPortMakeEveryLaterUrl() {
		apply("10.0.2.2", "8123", true);
		assertEquals("http://10.0.2.2:8123/appstate/event", ApiConfig.getEndpoint(1002));
		apply("10.0.2.3", "8123", false);
		assertEquals("http://10.0.2.3/category", ApiConfig.getEndpoint(1000));
		apply("10.0.2.4", "80", true);
		assertEquals("http://10.0.2.4/category", ApiConfig.getEndpoint(1000));
		apply("10.0.2.5", "70000", true);
		apply("", "8000", true);
		assertEquals("http://10.0.2.4/category", ApiConfig.getEndpoint(1000));
	}
}
