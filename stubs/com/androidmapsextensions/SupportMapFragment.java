// Stand-in for the Android Maps Extensions SupportMapFragment (not served from Maven Central).
// A map is a renderer and a device service: this fragment draws nothing and hands out one
// unnamed.ExtendedMap that keeps what it is given.
package com.androidmapsextensions;

import android.support.v4.app.Fragment;

import unnamed.ExtendedMap;

public class SupportMapFragment extends Fragment {
	private final ExtendedMap map = new ExtendedMap();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** The map. */
	public ExtendedMap getExtendedMap() {
		return map;
	}
}
