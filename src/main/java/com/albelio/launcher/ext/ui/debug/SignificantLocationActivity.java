/*
 * Shows the activity_map layout and puts a SignificantLocationFragment into R.id.main_container.
 * It adds the fragment only when the container holds none, so after recreation the restored
 * fragment stays and no duplicate is added.
 */
package com.albelio.launcher.ext.ui.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.ui.debug.fragments.SignificantLocationFragment;

public class SignificantLocationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.main_container);
		if (fragment == null) {
			fragment = new SignificantLocationFragment();
			fm.beginTransaction().add(R.id.main_container, fragment).commit();
		}
	}
}
