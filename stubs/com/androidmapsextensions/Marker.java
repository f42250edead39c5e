// Stand-in for the Android Maps Extensions Marker (not served from Maven Central). The app reaches
// it under its shortened member names; unnamed.MapMarker is the one marker type behind it.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public interface Marker {
	/** Sets the alpha. */
	void ˊ(float alpha);

	/** Shows the info window. */
	void ʻ();

	/** The position. */
	LatLng ˋ();
}
