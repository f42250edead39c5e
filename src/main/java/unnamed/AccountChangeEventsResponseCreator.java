/*
 * Converts AccountChangeEventsResponse to and from a Parcel as tagged fields, each led by an int
 * that holds the field id in its low 16 bits and a size in its high 16 bits. writeToParcel emits
 * ids 1 and 2 inside a length-prefixed block, and readFromParcel, reached through
 * createFromParcel, reads them back and passes them to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.AccountChangeEvent;
import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.common.internal.safeparcel.a;

import java.util.ArrayList;

public final class AccountChangeEventsResponseCreator implements android.os.Parcelable.Creator
{
    private static AccountChangeEventsResponse readFromParcel(final Parcel parcel)
    {
        int num;
        final int endPos = a.ˊ(parcel);
        num = 0;
        ArrayList list = null;
        int parcelInt;
        while (parcel.dataPosition() < endPos) {
            parcelInt = parcel.readInt();
            // Ids other than 1 and 2 are skipped, so unknown fields are passed over rather than
            // misread; fields never seen keep 0 and null.
            switch (0xFFFF & parcelInt) {
                case 1: {
                    a.ˊ(parcel, parcelInt, 4);
                    num = parcel.readInt();
                    continue;
                }
                case 2: {
                    list = a.ˎ(parcel, parcelInt, AccountChangeEvent.CREATOR);
                    continue;
                }
                default:
                    int n;
                    // When the high 16 bits are all ones, the size sits in the next int; otherwise
                    // header 0x00080005 gives id 5 and skips 8 bytes.
                    if ((0xFFFF0000 & parcelInt) != 0xFFFF0000) {
                        n = (parcelInt >> 16 & 0xFFFF);
                    }
                    else {
                        n = parcel.readInt();
                    }
                    parcel.setDataPosition(n + parcel.dataPosition());
            }
        }
        if (parcel.dataPosition() != endPos) {
            throw new a.a_2("Overread allowed size end=" + endPos, parcel);
        }
        return new AccountChangeEventsResponse(num, list);
    }

    public static void writeToParcel(final AccountChangeEventsResponse accountChangeEventsResponse, final Parcel parcel) {
        parcel.writeInt(-45243);
        // The zero holds the block length's place until the end, when it is overwritten with end
        // minus start.
        parcel.writeInt(0);
        final int start = parcel.dataPosition();
        final int version = accountChangeEventsResponse.ˊ;
        // 262145 is 4 << 16 | 1: field id 1 with a 4-byte int.
        parcel.writeInt(262145);
        parcel.writeInt(version);
        ParcelUtils.writeParcelableList(parcel, 2, accountChangeEventsResponse.ˋ);
        final int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return AccountChangeEventsResponseCreator.readFromParcel(parcel);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new AccountChangeEventsResponse[n];
    }
}
