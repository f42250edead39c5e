/*
 * Loads a Creator for the given context, stores the two interfaces it supplies in static holders
 * and returns 0, or returns the unavailability error code.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class MapsInitializer {

    public static int initialize(Context context) {
        if (context == null) throw new NullPointerException("null reference");

        Creator creator;

        try {
            creator = Loader.load(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Unavailable services are reported as this return value rather than thrown.
            return e.errorCode;
        }

        try {
            Api api = creator.getApi();
            if (api == null) throw new NullPointerException("null reference");
            Holder.api = api;

            Api2 api2 = creator.getApi2();
            // Holder.api is replaced on every call, but Holder2.api is filled only by the first
            // successful call; getApi2 is still invoked each time.
            if (Holder2.api == null) {
                if (api2 == null) throw new NullPointerException("null reference");
                Holder2.api = api2;
            }

            return 0;
        } catch (RemoteException e) {
            // Remote failures while fetching either interface surface as the unchecked
            // RuntimeRemoteException.
            throw new RuntimeRemoteException(e);
        }

    }

}
