// Stand-in for the Google Maps CameraUpdate (Play services, not served from Maven Central): where
// the camera is asked to go, either a target with a zoom level or bounds with a padding in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Public here; the Play services CameraUpdate is opaque and built by CameraUpdateFactory.
 */
public final class CameraUpdate {
	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bounds;
	public final int padding;

	public CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
