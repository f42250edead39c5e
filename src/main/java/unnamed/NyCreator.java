/*
 * Converts ny objects to and from Parcel data. writeNy writes a header with a length slot, then
 * each field behind its own header, and patches the length at the end. readFromParcel walks the
 * headers up to end and picks each field by the id in a header's low 16 bits.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.internal.nu;
import com.google.android.gms.internal.ny;

public final class NyCreator implements Parcelable.Creator
{
    private static ny readFromParcel(Parcel parcel)
    {
        int end = a.ˊ(parcel);
        // Fields absent from the parcel keep these starting values, so j stays 102; unmatched ids
        // go to a.ˊ(parcel, k).
        int i = 0;
        nu nuValue = null;
        long l = ny.ˊ;
        int j = 102;
        while (parcel.dataPosition() < end)
        {
            int k = parcel.readInt();

            // the low 16 bits of the header hold the field id
            int m = 0xFFFF & k;
            switch (m)
            {
                case 2:
                    nuValue = a.ˊ(parcel, k, nu.CREATOR);
                    break;
                case 3:
                    a.ˊ(parcel, k, 8);
                    l = parcel.readLong();
                    break;
                case 4:
                    a.ˊ(parcel, k, 4);
                    j = parcel.readInt();
                    break;
                case 1000:
                    a.ˊ(parcel, k, 4);
                    i = parcel.readInt();
                    break;
                default:
                    a.ˊ(parcel, k);
                    break;
            }
        }
        // The loop stops once the position reaches end, so a mismatch here means a read ran past
        // end.
        if(parcel.dataPosition()!=end)
        {
            throw new a.a_2("Overread allowed size end=" + end, parcel);
        }
        return new ny(i,nuValue,l,j);
    }
    public static void writeNy(ny value, Parcel parcel, int flags)
    {
        // object header with a placeholder length, patched at the end
        parcel.writeInt(-45243);
        parcel.writeInt(0);
        int start = parcel.dataPosition();

        int versionCode = value.ˋ;
        parcel.writeInt(263144);
        parcel.writeInt(versionCode);
        ParcelUtils.writeParcelable(parcel, 2, value.ˎ, flags);
        long l = value.ˏ;
        parcel.writeInt(524291);
        parcel.writeLong(l);
        int j = value.ᐝ;
        parcel.writeInt(262148);
        parcel.writeInt(j);
        int end = parcel.dataPosition();
        // Seeks back to the zero written after the header and replaces it with the body length;
        // with start 8 and end 60 it writes 52, then returns to end.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return readFromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new ny[size];
    }
}
