/*
 * Reads and writes ns objects as a run of fields, each starting with an int header whose low 16
 * bits give the field id. writeToParcel writes fields 1, 1000, 2 and 3 and then back-fills the
 * total size. readFromParcel reads headers up to the announced end, stores the fields it knows and
 * skips the rest, so field order does not matter to it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.ns;
import com.google.android.gms.internal.nu;

public final class ParcelCreator
        implements Parcelable.Creator
{
    private static ns readFromParcel(Parcel parcel)
    {
        // end is where this object's fields stop. Fields missing from the parcel keep the defaults
        // 0, 0, -1 and null.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        int firstValue = 0;
        int secondValue = -1;
        nu nested = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (0xFFFF & header) {
                case 1:
                    SafeParcelReader.ˊ(parcel, header, 4);
                    firstValue = parcel.readInt();
                    break;
                case 2:
                    SafeParcelReader.ˊ(parcel, header, 4);
                    secondValue = parcel.readInt();
                    break;
                case 3:
                    nested = (nu)SafeParcelReader.createParcelable(parcel, header, nu.CREATOR);
                    break;
                case 1000:
                    SafeParcelReader.ˊ(parcel, header, 4);
                    versionCode = parcel.readInt();
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // A field that read past end leaves the position beyond it, and that case is rejected
        // instead of returned.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        return new ns(versionCode, firstValue, secondValue, nested);
    }

    public static void writeToParcel(ns source, Parcel targetParcel, int flags)
    {
        // object header, followed by a size slot that is filled in at the end
        targetParcel.writeInt(-45243);
        targetParcel.writeInt(0);
        int start = targetParcel.dataPosition();

        int value = source.ˋ;
        // The low 16 bits 0x0001 give field id 1, which readFromParcel stores in firstValue.
        // Likewise 0x03E8 is 1000, stored in versionCode, and 0x0002 is 2, stored in secondValue.
        targetParcel.writeInt(0x40001);
        targetParcel.writeInt(value);

        value = source.ˊ;
        targetParcel.writeInt(0x403E8);
        targetParcel.writeInt(value);

        value = source.ˎ;
        targetParcel.writeInt(0x40002);
        targetParcel.writeInt(value);

        ParcelUtils.writeParcelable(targetParcel, 3, source.ˏ, flags);

        int end = targetParcel.dataPosition();
        // The size slot sits 4 bytes before start. Writing end - start there, for example 40 for
        // 40 bytes of fields, and then moving back to end leaves the parcel positioned after this
        // object.
        targetParcel.setDataPosition(start - 4);
        targetParcel.writeInt(end - start);
        targetParcel.setDataPosition(end);
    }

    public final Object createFromParcel(Parcel parcel)
    {
        return readFromParcel(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new ns[size];
    }
}
