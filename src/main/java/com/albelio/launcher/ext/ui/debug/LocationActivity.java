/*
 * Shows the activity_map layout and puts a LocationsFragment into R.id.main_container. The
 * fragment is added only when the container is empty, so after recreation the restored fragment is
 * kept instead of a second one being stacked.
 */
package com.albelio.launcher.ext.ui.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.albelio.launcher.R;
import com.albelio.launcher.ext.ui.debug.fragments.LocationsFragment;

public class LocationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.main_container);
		if (fragment == null) {
			fragment = new LocationsFragment();
			fm.beginTransaction().add(R.id.main_container, fragment).commit();
		}
	}
}
