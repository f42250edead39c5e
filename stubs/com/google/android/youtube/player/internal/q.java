/*
 * Wraps a RemoteException unchecked.
 */
package com.google.android.youtube.player.internal;

import android.os.RemoteException;

/**
 * Stand-in for the YouTube Android Player API (not served here): a failed call to the player
 * service, unchecked.
 */
public final class q extends RuntimeException {
	public q(RemoteException cause) {
		super(cause);
	}
}
