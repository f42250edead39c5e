// Stand-in for the Android Maps Extensions Marker (not served from Maven Central).
// unnamed.MapMarker is the one marker type behind it.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only three of the library's marker methods.
 */
public interface Marker {
	void setAlpha(float alpha);

	void showInfoWindow();

	LatLng getPosition();
}
