// Part of the map stand-in (see ExtendedMap): the loaded map code, which hands MapsInitializer
// the two map services it keeps in Holder and Holder2.
package unnamed;

import android.os.RemoteException;

public final class Creator {
	public Api getApi() throws RemoteException {
		return new Api();
	}

	public Api2 getApi2() throws RemoteException {
		return new Api2();
	}
}
