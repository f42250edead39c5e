// Part of the map stand-in (see ExtendedMap): the map's controls and gestures, kept as flags. The
// setters declare RemoteException as the map service's do.
package unnamed;

import android.os.RemoteException;

public class MapUiSettings {
	public final Delegate delegate = new Delegate();

	public static final class Delegate {
		public boolean myLocationButtonEnabled = true;
		public boolean gesturesEnabled = true;
		public boolean zoomGesturesEnabled = true;
		public boolean zoomControlsEnabled = true;

		public void setMyLocationButtonEnabled(boolean enabled) throws RemoteException {
			myLocationButtonEnabled = enabled;
		}

		/**
		 * Only the zoom gesture flag follows along here, while Google Maps' setAllGesturesEnabled
		 * also switches the scroll, tilt and rotate gestures.
		 */
		public void setAllGesturesEnabled(boolean enabled) throws RemoteException {
			gesturesEnabled = enabled;
			zoomGesturesEnabled = enabled;
		}

		public void setZoomControlsEnabled(boolean enabled) throws RemoteException {
			zoomControlsEnabled = enabled;
		}

		public void setZoomGesturesEnabled(boolean enabled) throws RemoteException {
			zoomGesturesEnabled = enabled;
		}
	}
}
