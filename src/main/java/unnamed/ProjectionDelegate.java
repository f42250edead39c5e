/*
 * Binder interface that converts between screen positions and map coordinates. It has a stub that
 * unpacks incoming transactions and calls an implementation, and a proxy that packs calls for a
 * remote one. Both sides must agree on transaction codes 1 to 5, the interface token and the order
 * of writes and reads. Each nullable parcelable goes as an int flag, 1 or 0, followed by its
 * contents when the flag is 1. ObjectWrapper travels as a strong binder instead.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.internal.y;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public interface ProjectionDelegate extends IInterface {

	public abstract LatLng fromScreenPoint(y point)
			throws RemoteException;

	public abstract LatLng fromScreenLocation(ObjectWrapper wrapper)
			throws RemoteException;

	public abstract VisibleRegion getVisibleRegion()
			throws RemoteException;

	public abstract ObjectWrapper toScreenLocation(LatLng latLng)
			throws RemoteException;

	public abstract y toScreenPoint(LatLng latLng)
			throws RemoteException;

	abstract class ProjectionDelegateStub extends Binder implements
			ProjectionDelegate {

		/**
		 * Returns null for a null binder. It returns the implementation itself when the binder is
		 * local for this descriptor, and otherwise wraps the binder in a proxy.
		 */
		public static ProjectionDelegate asInterface(IBinder binder) {

			if (binder == null) {
				return null;
			}

			IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");

			if (iface != null && iface instanceof ProjectionDelegate) {
				return (ProjectionDelegate) iface;
			}

			return new ProjectionDelegateProxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {

			// Equals IBinder.INTERFACE_TRANSACTION and answers a descriptor query without reading
			// the data parcel.
			case 1598968902:
				reply.writeString("com.google.android.gms.maps.internal.IProjectionDelegate");
				return true;
				
			case 1:
				// enforceInterface throws if the caller wrote a different token, so a code is
				// never read under another interface's layout.
				data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
				LatLng latLng = fromScreenLocation(ObjectWrapper.Stub
						.asInterface(data.readStrongBinder()));
				// The exception header must come before the result, because the proxy calls
				// readException before reading any value.
				reply.writeNoException();
				if (latLng != null) {
					reply.writeInt(1);
					// Flag 1 then the contents, matching the proxy's readInt followed by
					// readLatLng; the flag argument 1 marks a return value.
					latLng.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
				
			case 2:
				data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
				LatLng latLng2 = null;
				if (0 != data.readInt()) {
					latLng2 = LatLng.CREATOR.readLatLng(data);
				}
				ObjectWrapper objectWrapper = toScreenLocation(latLng2);
				reply.writeNoException();
				// A null result is sent as a null binder rather than with a presence flag.
				reply.writeStrongBinder(objectWrapper != null ? objectWrapper
						.asBinder() : null);
				return true;
				
			case 3:
				data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
				VisibleRegion visibleRegion = getVisibleRegion();
				reply.writeNoException();
				if (visibleRegion != null) {
					reply.writeInt(1);
					visibleRegion.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
				
			case 4:
				data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
				y point = null;
				if (0 != data.readInt()) {
					point = y.CREATOR
							.readPoint(data);
				}
				LatLng latLng3 = fromScreenPoint(point);
				reply.writeNoException();
				if (latLng3 != null) {
					reply.writeInt(1);
					latLng3.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
				
			case 5:
				data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
				LatLng latLng4 = null;
				if (0 != data.readInt()) {
					latLng4 = LatLng.CREATOR.readLatLng(data);
				}
				y screenPoint = toScreenPoint(latLng4);
				reply.writeNoException();
				if (screenPoint != null) {
					reply.writeInt(1);
					screenPoint.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
				
			default:
				// Unknown codes go to Binder.onTransact, which handles the platform's own codes
				// and returns false for the rest.
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client side. Each call obtains two parcels, writes the token and arguments, calls
		 * transact with flags 0 and blocks until the reply arrives. It then reads the exception
		 * header and the result, and recycles both parcels in finally even when a step throws.
		 */
		static final class ProjectionDelegateProxy implements ProjectionDelegate {
			private IBinder remote;

			ProjectionDelegateProxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final LatLng fromScreenLocation(ObjectWrapper objectWrapper) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				LatLng latLng;
				
				try {
					data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
					data.writeStrongBinder(objectWrapper != null ? objectWrapper.asBinder() : null);
					remote.transact(1, data, reply, 0);
					// Rethrows, on this side, an exception the stub reported in place of
					// writeNoException.
					reply.readException();
					
					if (0 != reply.readInt()) {
						latLng = LatLng.CREATOR.readLatLng(reply);
					} else {
						latLng = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return latLng;
			}

			@Override
			public final ObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
					
					if (latLng != null) {
						data.writeInt(1);
						// Flag 0 here, since this is an argument; the stub uses 1 only for
						// results.
						latLng.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(2, data, reply, 0);
					reply.readException();
					
					// The value is read before finally runs, so the reply parcel is recycled only
					// after the binder has been taken from it.
					return ObjectWrapper.Stub
							.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final VisibleRegion getVisibleRegion() throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				VisibleRegion visibleRegion;

				try {
					data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
					// No arguments, so only the token is written.
					remote.transact(3, data, reply, 0);
					reply.readException();
					
					if (0 != reply.readInt()) {
						visibleRegion = VisibleRegion.CREATOR
								.readVisibleRegion(reply);
					} else {
						visibleRegion = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return visibleRegion;
			}

			@Override
			public final LatLng fromScreenPoint(y point) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				LatLng latLng;

				try {
					data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
					
					if (point != null) {
						data.writeInt(1);
						// A null point sends only flag 0; the stub then passes null to
						// fromScreenPoint.
						point.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(4, data, reply, 0);
					reply.readException();
					
					if (0 != reply.readInt()) {
						latLng = LatLng.CREATOR.readLatLng(reply);
					} else {
						latLng = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return latLng;
			}

			@Override
			public final y toScreenPoint(LatLng latLng) throws RemoteException {
				
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				y point;

				try {
					data.writeInterfaceToken("com.google.android.gms.maps.internal.IProjectionDelegate");
					
					if (latLng != null) {
						data.writeInt(1);
						latLng.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Code 5 must match the stub's toScreenPoint case, which reads the flag and
					// then a LatLng.
					remote.transact(5, data, reply, 0);
					reply.readException();
					
					if (0 != reply.readInt()) {
						// Same presence-flag reply layout as the stub's case 5.
						point = y.CREATOR
								.readPoint(reply);
					} else {
						point = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return point;
			}
		}
	}
}
