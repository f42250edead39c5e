// Stand-in for Play services' GooglePlayServicesNotAvailableException (not served from Maven
// Central): thrown when Play services cannot be used, with the error code why.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
