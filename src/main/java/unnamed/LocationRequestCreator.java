/*
 * Reads and writes LocationRequest objects in the SafeParcel layout: an object header with a
 * length word, then a header and a value for each field. readFromParcel starts every field at a
 * default, overwrites those whose ids appear, and builds the request. writeToParcel writes all
 * nine fields and patches the length in afterwards. createFromParcel and newArray expose the
 * reader through Parcelable.Creator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

public final class LocationRequestCreator
  implements Parcelable.Creator
{
  private static LocationRequest readFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.ˊ(parcel);
    // Fields missing from the parcel keep these starting values, so a parcel holding only id 1
    // yields its priority with every other setting at the value set here.
    int versionCode = 0;
    int priority = 102;
    long interval = 3600000L;
    long fastestInterval = 600000L;
    boolean explicitFastestInterval = false;
    long expirationTime = Long.MAX_VALUE;
    int numUpdates = Integer.MAX_VALUE;
    float smallestDisplacement = 0.0F;
    long maxWaitTime = 0L;
    while (parcel.dataPosition() < end)
    {
      int header = parcel.readInt();
      // the low 16 bits of a header hold the field id
      switch (header & 0xffff)
      {
      // Each id is matched on its own, so field order does not matter; the writer puts the version
      // code second even though its id is 1000.
      case 1:
        SafeParcelReader.ˊ(parcel, header, 4);
        priority = parcel.readInt();
        break;
      case 2:
        SafeParcelReader.ˊ(parcel, header, 8);
        interval = parcel.readLong();
        break;
      case 3:
        SafeParcelReader.ˊ(parcel, header, 8);
        fastestInterval = parcel.readLong();
        break;
      case 4:
        SafeParcelReader.ˊ(parcel, header, 4);
        explicitFastestInterval = parcel.readInt() != 0;
        break;
      case 5:
        SafeParcelReader.ˊ(parcel, header, 8);
        expirationTime = parcel.readLong();
        break;
      case 6:
        SafeParcelReader.ˊ(parcel, header, 4);
        numUpdates = parcel.readInt();
        break;
      case 7:
        SafeParcelReader.ˊ(parcel, header, 4);
        smallestDisplacement = parcel.readFloat();
        break;
      case 8:
        SafeParcelReader.ˊ(parcel, header, 8);
        maxWaitTime = parcel.readLong();
        break;
      case 1000:
        SafeParcelReader.ˊ(parcel, header, 4);
        versionCode = parcel.readInt();
        break;
      // Ids with no case here land in this branch and leave every local unchanged.
      default:
        SafeParcelReader.ˊ(parcel, header);
        break;
      }
    }
    // The loop stops at the first position at or past end, so landing past it means the last field
    // ran beyond the object's length, and the whole read fails instead of returning a partial
    // request.
    if (parcel.dataPosition() != end) {
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }
    return new LocationRequest(versionCode, priority, interval, fastestInterval, explicitFastestInterval,
        expirationTime, numUpdates, smallestDisplacement, maxWaitTime);
  }

  public static void writeToParcel(LocationRequest request, Parcel parcel)
  {
    // object header; its length is patched in once all fields are written
    parcel.writeInt(-45243);
    // Zero placeholder for the length; start is taken right after it, so start - 4 points back at
    // this word.
    parcel.writeInt(0);
    int start = parcel.dataPosition();
    // each field header holds the value size in the high 16 bits and the field id in the low 16 bits
    int priority = request.ˋ;
    // For example 262145 is 4 << 16 | 1: a 4-byte value under id 1, which the reader stores as
    // priority.
    parcel.writeInt(262145);
    parcel.writeInt(priority);
    int versionCode = request.ˊ;
    // 263144 is 4 << 16 | 1000, matching the reader's version code case.
    parcel.writeInt(263144);
    parcel.writeInt(versionCode);
    long interval = request.ˎ;
    parcel.writeInt(524290);
    parcel.writeLong(interval);
    long fastestInterval = request.ˏ;
    parcel.writeInt(524291);
    parcel.writeLong(fastestInterval);
    boolean explicitFastestInterval = request.ᐝ;
    parcel.writeInt(262148);
    // The boolean goes out as a 4-byte int, 1 or 0, which the reader turns back into a boolean
    // with != 0.
    parcel.writeInt(explicitFastestInterval ? 1 : 0);
    long expirationTime = request.ʻ;
    parcel.writeInt(524293);
    parcel.writeLong(expirationTime);
    int numUpdates = request.ʼ;
    parcel.writeInt(262150);
    parcel.writeInt(numUpdates);
    float smallestDisplacement = request.ʽ;
    parcel.writeInt(262151);
    parcel.writeFloat(smallestDisplacement);
    long maxWaitTime = request.ͺ;
    parcel.writeInt(524296);
    parcel.writeLong(maxWaitTime);
    int end = parcel.dataPosition();
    // Counts only the field bytes written after the placeholder, not the two header words.
    int length = end - start;
    // Moving back 4 bytes overwrites the placeholder; restoring end afterwards is required, or
    // later writes would land on top of the fields.
    parcel.setDataPosition(start - 4);
    parcel.writeInt(length);
    parcel.setDataPosition(end);
  }
  
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return readFromParcel(paramParcel);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    // Typed as LocationRequest[] so the result can be cast to that array type.
    return new LocationRequest[size];
  }
}
