// Stand-in for the Google Maps RuntimeRemoteException (Play services, not served from Maven
// Central): a RemoteException rethrown unchecked.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
	public RuntimeRemoteException(RemoteException e) {
		super(e);
	}
}
