/*
 * Finishes in onCreate, before any content is set, so if it is launched it closes at once without
 * showing anything.
 */
package com.albelio.launcher.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME activity, disabled in the manifest. HomeResetter enables it for a moment so that
 * Android asks which home app to use; if it is chosen, it closes at once.
 */
public class FakeHome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
