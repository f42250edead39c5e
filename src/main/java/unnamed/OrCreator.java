/*
 * Converts or objects to and from a Parcel as five tagged fields with ids 1 to 5: an int, a long,
 * a String, a byte array and a Bundle. writeToParcel wraps them in a block whose length is filled
 * in after writing. readFromParcel, reached through createFromParcel, accepts the fields in any
 * order and leaves absent ones at 0 or null.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.internal.or;

public final class OrCreator implements android.os.Parcelable.Creator
{
    private static or readFromParcel(final Parcel parcel) {
        String str = null;
        Bundle bundle = null;
        byte[] bytes = null;
        int num;
        long n;
        final int endPos = a.ˊ(parcel);
        num = 0;
        n = 0L;
        int parcelInt;
        while (parcel.dataPosition() < endPos) {
            parcelInt = parcel.readInt();
            switch (0xFFFF & parcelInt) {
                // Any other id is passed to a.ˊ together with its header instead of being read
                // here.
                default: {
                    a.ˊ(parcel, parcelInt);
                    continue;
                }
                case 1: {
                    a.ˊ(parcel, parcelInt, 4);
                    num = parcel.readInt();
                    continue;
                }
                case 2: {
                    a.ˊ(parcel, parcelInt, 8);
                    n = parcel.readLong();
                    continue;
                }
                case 3: {
                    str = a.ᐝ(parcel, parcelInt);
                    continue;
                }
                case 4: {
                    bytes = a.ʽ(parcel, parcelInt);
                    continue;
                }
                case 5: {
                    bundle = a.ʼ(parcel, parcelInt);
                    continue;
                }
            }
        }
        if (parcel.dataPosition() != endPos) {
            throw new a.a_2("Overread allowed size end=" + endPos, parcel);
        }
        return new or(num, n, str, bytes, bundle);
    }

    public static void writeToParcel(final or or, final Parcel parcel) {
        parcel.writeInt(-45243);
        parcel.writeInt(0);
        final int start = parcel.dataPosition();
        final int version = or.ˊ;
        parcel.writeInt(262145);
        parcel.writeInt(version);
        final long objectReference = or.ˋ;
        // 524290 is 8 << 16 | 2: field id 2 carrying 8 bytes, which matches the long written next.
        parcel.writeInt(524290);
        parcel.writeLong(objectReference);
        ParcelUtils.writeString(parcel, 3, or.ˎ);
        ParcelUtils.writeByteArray(parcel, 4, or.ˏ);
        ParcelUtils.writeBundle(parcel, 5, or.ᐝ);
        final int end = parcel.dataPosition();
        // Steps back over the zero placeholder written just before start, stores the block length
        // there, then returns to the end.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return OrCreator.readFromParcel(parcel);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new or[n];
    }
}
