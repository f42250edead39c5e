/*
 * Writes a LatLng into a Parcel as a length-prefixed block of three tagged values: the int field
 * ˊ, then latitude and longitude as doubles, in the layout AuthParcelCreator also writes.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

public final class LatLngParcelHelper {
  public static void writeLatLng(LatLng paramLatLng, Parcel paramParcel) {
    paramParcel.writeInt(-45243);
    paramParcel.writeInt(0);
    int i = paramParcel.dataPosition();
    int j = paramLatLng.ˊ;
    paramParcel.writeInt(262145);
    paramParcel.writeInt(j);
    double d1 = paramLatLng.latitude;
    paramParcel.writeInt(524290);
    paramParcel.writeDouble(d1);
    double d = paramLatLng.longitude;
    paramParcel.writeInt(524291);
    paramParcel.writeDouble(d);
    // go back and fill in the payload length after the header
    int k = paramParcel.dataPosition();
    int m = k - i;
    // Backpatches the placeholder with the field bytes, here always 32: three 4-byte tags, one int
    // and two doubles.
    paramParcel.setDataPosition(i - 4);
    paramParcel.writeInt(m);
    paramParcel.setDataPosition(k);
  }
}
