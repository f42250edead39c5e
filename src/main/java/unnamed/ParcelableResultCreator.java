/*
 * Reads and writes nw values as one length-prefixed parcel block: an int at field 1, read into
 * versionCode, and strings at fields 2, 3 and 4. The Parcelable.Creator methods delegate to
 * readFromParcel and build a plain nw array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.internal.nw;

public final class ParcelableResultCreator
  implements Parcelable.Creator
{
  private static nw readFromParcel(Parcel parcel)
  {
    String thirdValue = null;
    int end = a.ˊ(parcel);
    int versionCode = 0;
    String secondValue = null;
    String firstValue = null;
    // Each field starts with a header int whose low 16 bits give the field number; unknown numbers
    // are passed to a.ˊ with the header.
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      switch (0xFFFF & header)
      {
      default:
        a.ˊ(parcel, header);
        break;
      case 1:
        a.ˊ(parcel, header, 4);
        versionCode = parcel.readInt();
        break;
      case 2:
        firstValue = a.ᐝ(parcel, header);
        break;
      case 3:
        secondValue = a.ᐝ(parcel, header);
        break;
      case 4:
        thirdValue = a.ᐝ(parcel, header);
      }
    }
    int position = parcel.dataPosition();
    // Reading must stop exactly at end, otherwise it throws.
    if (position != end)
      throw new a.a_2("Overread allowed size end=" + end, parcel);
    return new nw(versionCode, firstValue, secondValue, thirdValue);
  }

  public static void writeToParcel(nw value, Parcel parcel)
  {
    parcel.writeInt(-45243);
    parcel.writeInt(0);
    // start follows the zero placeholder, so start - 4 is where the block length is written back;
    // the length counts only the bytes after it.
    int start = parcel.dataPosition();
    int versionCode = value.ˊ;
    parcel.writeInt(262145);
    parcel.writeInt(versionCode);
    ParcelUtils.writeString(parcel, 2, value.ˋ);
    ParcelUtils.writeString(parcel, 3, value.ˎ);
    ParcelUtils.writeString(parcel, 4, value.ˏ);
    int endPosition = parcel.dataPosition();
    int length = endPosition - start;
    // Go back and fill in the length of the written object.
    parcel.setDataPosition(start - 4);
    parcel.writeInt(length);
    parcel.setDataPosition(endPosition);
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return readFromParcel(parcel);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new nw[size];
  }
}
