/*
 * Hosts a child map fragment in R.id.map_container and gives subclasses a ready ExtendedMap.
 * onViewCreated finds or adds that child fragment before onResume runs, and onResume then fetches
 * the map and calls onMapReady.
 */
package com.albelio.launcher.ext.ui.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.androidmapsextensions.SupportMapFragment;
import com.albelio.launcher.R;

import unnamed.ExtendedMap;

public abstract class BaseFragment extends Fragment {

	public ExtendedMap map;
	private SupportMapFragment mapFragment;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initMapFragment();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The map is fetched only while the field is still null, so onMapReady runs once per
		// instance. If getExtendedMap returns null, the attempt repeats on the next resume.
		if (map == null) {
            map = mapFragment.getExtendedMap();

			if (map != null) {
				onMapReady();
			}
		}
	}

    /**
     * check map fragment, initialize it
     */
	private void initMapFragment() {
		FragmentManager fm = getChildFragmentManager();
		// Looking up the existing child first keeps a recreated fragment from adding a second map
		// fragment.
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.map_container, mapFragment);
			ft.commit();
		}
	}

    protected abstract void onMapReady();

    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
