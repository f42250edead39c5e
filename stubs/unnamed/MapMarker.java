// Part of the map stand-in (see ExtendedMap): a marker on the map, the one type behind
// com.androidmapsextensions.Marker. Showing its info window asks the map's info window provider
// for the window's view and keeps it.
package unnamed;

import android.view.View;

import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;

public class MapMarker implements Marker {
	private final ExtendedMap map;
	public final MarkerSettings settings;
	private float alpha = 1.0f;
	public View infoWindow;

	MapMarker(ExtendedMap map, MarkerSettings settings) {
		this.map = map;
		this.settings = settings;
	}

	public float getAlpha() {
		return alpha;
	}

	@Override
	public void setAlpha(float alpha) {
		// The alpha is only stored for getAlpha, while a marker on a real Google map is redrawn at
		// the new opacity.
		this.alpha = alpha;
	}

	@Override
	public void showInfoWindow() {
		infoWindow = map.infoWindowProvider != null ? map.infoWindowProvider.getInfoContents(this) : null;
	}

	public String getTitle() {
		return settings.options.title;
	}

	public String getSnippet() {
		return settings.options.snippet;
	}

	@Override
	public LatLng getPosition() {
		return settings.options.position;
	}
}
