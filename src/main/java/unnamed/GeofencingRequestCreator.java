/*
 * Writes a GeofencingRequest into a Parcel and reads it back in the length-prefixed safe-parcel
 * layout. The layout is an object header whose size word is filled in after the fields, then
 * fields that each start with an id/size header. The reader walks fields until the recorded end
 * and switches on the id in the low 16 bits, skipping ids it does not know, so field order on the
 * wire does not matter. createFromParcel and newArray expose this to Android's Parcelable
 * machinery.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.nn;
import com.google.android.gms.location.GeofencingRequest;

import java.util.ArrayList;

public final class GeofencingRequestCreator implements Parcelable.Creator {
    public GeofencingRequestCreator() {
    }

    public static void writeGeofencingRequest(GeofencingRequest request, Parcel dest) {
        // Object header; its size is filled in once all fields are written
        dest.writeInt(-45243);
        dest.writeInt(0);
        int start = dest.dataPosition();
        // Field 1 is the typed geofence list; the reader decodes it in case 1 with nn.CREATOR.
        ParcelWriter.writeTypedList(dest, 1, request.ˋ);
        // Field headers hold the field size in the upper and the field id in the lower 16 bits
        int versionCode = request.ˊ;
        // 263144 is 4 << 16 | 1000, a 4-byte int under id 1000, which the reader stores as the
        // version code; 262146 below is 4 << 16 | 2, the initial trigger read in case 2.
        dest.writeInt(263144);
        dest.writeInt(versionCode);
        int initialTrigger = request.ˎ;
        dest.writeInt(262146);
        dest.writeInt(initialTrigger);
        int end = dest.dataPosition();
        int size = end - start;
        // Steps back onto the zero placeholder written after the header and overwrites it with the
        // byte count of all fields. Then it returns to the end so later writes follow this object.
        dest.setDataPosition(start - 4);
        dest.writeInt(size);
        dest.setDataPosition(end);
    }

    private static GeofencingRequest readGeofencingRequest(Parcel parcel) {
        int parcelableSize = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        ArrayList geofences = null;
        int initialTrigger = 0;
        // The loop stops once the position reaches the end recorded in the object header; a field
        // whose declared size runs past that end leaves the position beyond it.
        while (parcel.dataPosition() < parcelableSize) {
            int header = parcel.readInt();
            switch (header & 0xFFFF) {
                case 1:
                    geofences = SafeParcelReader.createTypedList(parcel, header, nn.CREATOR);
                    break;
                case 2:
                    SafeParcelReader.ˊ(parcel, header, 4);
                    initialTrigger = parcel.readInt();
                    break;
                case 1000:
                    SafeParcelReader.ˊ(parcel, header, 4);
                    versionCode = parcel.readInt();
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // A position past parcelableSize means a field overran the object, which is reported
        // instead of returning a partly read request.
        if (parcel.dataPosition() != parcelableSize) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + parcelableSize, parcel);
        }
        // Fields absent from the parcel keep their defaults: version 0, a null geofence list and
        // trigger 0.
        return new GeofencingRequest(versionCode, geofences, initialTrigger);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return readGeofencingRequest(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GeofencingRequest[size];
    }
}
