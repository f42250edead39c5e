/*
 * Reads and writes a LatLng in the safe-parcel layout: an object header with a back-filled size,
 * then version, latitude and longitude, each behind an id/size header. The reader switches on the
 * field id, skips ids it does not know and rejects reads that run past the declared end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.LatLng;

public final class LatLngCreator implements Parcelable.Creator {
    public LatLngCreator() {
    }

    public static LatLng readLatLng(Parcel in) {
        int parcelableSize = SafeParcelReader.validateObjectHeader(in);
        int versionCode = 0;
        double latitude = 0.0D;
        double longitude = 0.0D;
        while (in.dataPosition() < parcelableSize) {
            int header = in.readInt();
            switch (header & 0xFFFF) {
                case 1:
                    SafeParcelReader.ˊ(in, header, 4);
                    versionCode = in.readInt();
                    break;
                case 2:
                    // Latitude and longitude are read as 8-byte doubles, matching the size 8 the
                    // writer puts in their headers.
                    SafeParcelReader.ˊ(in, header, 8);
                    latitude = in.readDouble();
                    break;
                case 3:
                    SafeParcelReader.ˊ(in, header, 8);
                    longitude = in.readDouble();
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // The loop exits once the position reaches parcelableSize, so any other position means the
        // last field overran the object.
        if (in.dataPosition() != parcelableSize) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + parcelableSize, in);
        }
        // Fields missing from the parcel stay 0, for example a parcel holding only field 1 yields
        // 0.0, 0.0.
        return new LatLng(versionCode, latitude, longitude);
    }

    public static void writeLatLng(LatLng latlng, Parcel out) {
        // Object header; its size is filled in once all fields are written
        out.writeInt(-45243);
        out.writeInt(0);
        int start = out.dataPosition();
        // Field headers hold the field size in the upper and the field id in the lower 16 bits
        int versionCode = latlng.ˊ;
        // 262145 is 4 << 16 | 1, a 4-byte version under id 1; 524290 and 524291 are 8 << 16 | 2
        // and 8 << 16 | 3, the two doubles.
        out.writeInt(262145);
        out.writeInt(versionCode);
        double latitude = latlng.latitude;
        out.writeInt(524290);
        out.writeDouble(latitude);
        double longitude = latlng.longitude;
        out.writeInt(524291);
        out.writeDouble(longitude);
        int end = out.dataPosition();
        int size = end - start;
        // Overwrites the zero placeholder just before start with the byte count of the three
        // fields, then moves back to the end.
        out.setDataPosition(start - 4);
        out.writeInt(size);
        out.setDataPosition(end);
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return readLatLng(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LatLng[size];
    }
}
