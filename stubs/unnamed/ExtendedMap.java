// Stand-in for the map (the Google Maps / Android Maps Extensions map), with its callback types.
// It renders nothing; it keeps the markers, circles, lines, camera and settings it is given, so
// that they can be seen. A camera animation finishes at once.
package unnamed;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;

import java.util.ArrayList;

public class ExtendedMap {
	public interface CameraCallback {
		void onFinish();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(MapMarker marker);
	}

	public interface InfoWindowProvider {
		View getInfoContents(MapMarker marker);
	}

	public final ArrayList<MapMarker> markers = new ArrayList<MapMarker>();
	public final ArrayList<MapCircle> circles = new ArrayList<MapCircle>();
	public final ArrayList<PolylineSettings> polylines = new ArrayList<PolylineSettings>();
	public CameraUpdate camera;
	public int mapType = 1;
	public boolean myLocationEnabled;
	public OnMarkerClickListener onMarkerClickListener;
	public InfoWindowProvider infoWindowProvider;
	private final MapUiSettings uiSettings = new MapUiSettings();

	public void setMapType(int type) {
		mapType = type;
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
	}

	public MapMarker addMarker(MarkerSettings settings) {
		MapMarker marker = new MapMarker(this, settings);
		markers.add(marker);
		return marker;
	}

	public MapCircle addCircle(CircleSettings settings) {
		MapCircle circle = new MapCircle(settings.options);
		circles.add(circle);
		return circle;
	}

	public void addPolyline(PolylineSettings settings) {
		polylines.add(settings);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void animateCamera(CameraUpdate update, CameraCallback callback) {
		camera = update;
		if (callback != null) callback.onFinish();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public MapUiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowProvider provider) {
		infoWindowProvider = provider;
	}
}
