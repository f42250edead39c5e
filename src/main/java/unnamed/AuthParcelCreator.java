/*
 * Rebuilds a jj from a Parcel and writes one back in the same tagged layout. readAuth walks
 * numbered fields until an end position, and writeAuth emits the seven fields under their tags,
 * then backpatches the block length. The Android framework reaches readAuth through
 * createFromParcel, and newArray sizes typed arrays for it.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.internal.jj;

public final class AuthParcelCreator
  implements Parcelable.Creator
{
  private static jj readAuth(Parcel parcel)
  {
    int i = a.ˊ(parcel);
    int auth = 0;
    int z = 0;
    int j = 0;
    String strVal = null;
    IBinder binVal = null;
    Scope[] arrScope = null;
    Bundle bundle = null;
    // Reads header ints until the position reaches i; fields may come in any order, and a repeated
    // tag overwrites the earlier value.
    while (parcel.dataPosition() < i)
    {
      int value = parcel.readInt();
      // Only the low 16 bits of each header choose the field id; ids outside 1 to 7 go to the
      // default branch.
      switch (0xFFFF & value)
      {
      case 1:
        a.ˊ(parcel, value, 4);
        auth = parcel.readInt();
        break;
      case 2:
        a.ˊ(parcel, value, 4);
        z = parcel.readInt();
        break;
      case 3:
        a.ˊ(parcel, value, 4);
        j = parcel.readInt();
        break;
      case 4:
        strVal = a.ᐝ(parcel, value);
        break;
      case 5:
        binVal = a.ʻ(parcel, value);
        break;
      case 6:
        arrScope = a.ˋ(parcel, value, Scope.CREATOR);
        break;
      case 7:
        bundle = a.ʼ(parcel, value);
        break;
      default:
        a.ˊ(parcel, value);
      }
    }
    // Stopping past i means a field ran beyond the declared end, so the parse fails instead of
    // returning partial data.
    if (parcel.dataPosition() != i) throw new a.a("Overread allowed size end=" + i, parcel);
    // Fields never seen keep their starting values: 0 for the ints, null for the rest.
    return new jj(auth, z, j, strVal, binVal, arrScope, bundle);
  }

  public static void writeAuth(jj auth, Parcel parcel, int paramInt)
  {
    parcel.writeInt(-45243);
    // Zero placeholder for the block length, overwritten once all fields are written.
    parcel.writeInt(0);
    int i = parcel.dataPosition();
    int j = auth.ˊ;
    parcel.writeInt(262145);
    parcel.writeInt(j);
    int k = auth.ˋ;
    parcel.writeInt(262146);
    parcel.writeInt(k);
    int l = auth.ˎ;
    parcel.writeInt(262147);
    parcel.writeInt(l);
    ParcelUtils.writeString(parcel, 4, auth.ˏ);
    ParcelUtils.writeStrongBinder(parcel, 5, auth.ᐝ);
    ParcelUtils.writeParcelableArray(parcel, 6, auth.ʻ, paramInt);
    ParcelUtils.writeBundle(parcel, 7, auth.ʼ);
    // go back and fill in the payload length after the header
    int i1 = parcel.dataPosition();
    int i2 = i1 - i;
    // i - 4 points back at the zero placeholder, since each int takes 4 bytes; for example i = 8
    // and an end of 48 writes 40 there.
    parcel.setDataPosition(i - 4);
    parcel.writeInt(i2);
    // Restores the end position so later writes append after this object.
    parcel.setDataPosition(i1);
  }

  public final Object createFromParcel(Parcel paramParcel)
  {
    return readAuth(paramParcel);
  }

  public final Object[] newArray(int paramInt)
  {
    return new jj[paramInt];
  }
}
