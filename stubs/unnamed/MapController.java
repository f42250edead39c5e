// Part of the map stand-in (see ExtendedMap): the map's callback types. ExtendedMap implements
// it, so MapController.X and ExtendedMap.X name the same types.
package unnamed;

import android.view.View;

public interface MapController {
	interface CameraCallback {
		void onFinish();
	}

	interface OnMarkerClickListener {
		boolean onMarkerClick(MapMarker marker);
	}

	interface InfoWindowProvider {
		View getInfoContents(MapMarker marker);
	}
}
