/*
 * Serializes CircleOptions to and from a Parcel as a length-prefixed block of tagged fields.
 * writeToParcel writes a header, a placeholder length, then a header int followed by a value for
 * each field, and finally patches the real length into the placeholder. readFromParcel walks the
 * tagged fields up to an end position and dispatches on the low 16 bits of each header, so fields
 * may arrive in any order and unknown ones are skipped. createFromParcel and newArray expose this
 * to the Parcelable machinery.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public final class CircleOptionsCreator implements Parcelable.Creator {

    public static void writeToParcel(CircleOptions circle, Parcel dest, int flags) {
        dest.writeInt(-45243); // object header

        dest.writeInt(0); // length placeholder

        // contentPos is the first byte after the 4-byte length placeholder, so the length patched
        // in later counts only what follows it.
        int contentPos = dest.dataPosition();
        int versionCode = circle.ˊ;
        // Each header int written before a value must carry, in its low 16 bits, the field number
        // that readFromParcel switches on, 1 to 8 in the order of its cases.
        dest.writeInt(262145);
        dest.writeInt(versionCode);

        ParcelUtils.writeParcelable(dest, 2, circle.ˋ, flags);

        double radius = circle.ˎ;
        dest.writeInt(524291);
        dest.writeDouble(radius);

        float strokeWidth = circle.ˏ;
        dest.writeInt(262148);
        dest.writeFloat(strokeWidth);

        int strokeColor = circle.ᐝ;
        dest.writeInt(262149);
        dest.writeInt(strokeColor);

        int fillColor = circle.ʻ;
        dest.writeInt(262150);
        dest.writeInt(fillColor);

        float zIndex = circle.ʼ;
        dest.writeInt(262151);
        dest.writeFloat(zIndex);

        boolean visible = circle.ʽ;
        dest.writeInt(262152);
        // The boolean is stored as the int 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(visible ? 1 : 0);

        // write the content length back into the placeholder
        int endPos = dest.dataPosition();
        int size = endPos - contentPos;
        // Stepping back 4 bytes lands on the placeholder. Example: starting at position 0,
        // contentPos is 8; if the fields end at 72, size is 64 and is written at position 4, then
        // the position returns to 72 so later writes follow the block.
        dest.setDataPosition(contentPos - 4);
        dest.writeInt(size);
        dest.setDataPosition(endPos);
    }

    public CircleOptionsCreator() {
    }


    public static CircleOptions readFromParcel(Parcel parcel) {
        int endPos = a.ˊ(parcel);
        // Fields absent from the parcel keep these defaults: zero values, a null center and not
        // visible.
        int versionCode = 0;
        LatLng center = null;
        double radius = 0.0D;
        float strokeWidth = 0.0F;
        int strokeColor = 0;
        int fillColor = 0;
        float zIndex = 0.0F;
        boolean visible = false;

        while (parcel.dataPosition() < endPos) {
            int headPos = parcel.readInt();
            // Only the low 16 bits choose the field; the full headPos is still passed to a.ˊ in
            // each case.
            int flag = (headPos & 0xffff);
            switch (flag) {
                case 1:
                    a.ˊ(parcel, headPos, 4);
                    versionCode = parcel.readInt();
                    break;
                case 2:
                    center = a.ˊ(parcel, headPos, LatLng.CREATOR);
                    break;
                case 3:
                    a.ˊ(parcel, headPos, 8);
                    radius = parcel.readDouble();
                    break;
                case 4:
                    a.ˊ(parcel, headPos, 4);
                    strokeWidth = parcel.readFloat();
                    break;
                case 5:
                    a.ˊ(parcel, headPos, 4);
                    strokeColor = parcel.readInt();
                    break;
                case 6:
                    a.ˊ(parcel, headPos, 4);
                    fillColor = parcel.readInt();
                    break;
                case 7:
                    a.ˊ(parcel, headPos, 4);
                    zIndex = parcel.readFloat();
                    break;
                case 8:
                    a.ˊ(parcel, headPos, 4);
                    visible = parcel.readInt() != 0;
                    break;
                // Unrecognized field numbers take this branch, so a block that carries extra
                // fields can still be read.
                default:
                    a.ˊ(parcel, headPos);
            }
        }

        // The loop stops once the position reaches or passes endPos, so ending past it means the
        // last field read ran beyond the block, which raises an exception instead of returning an
        // object.
        if (parcel.dataPosition() != endPos) {
            throw new a.a_2("Overread allowed size end=" + endPos, parcel);
        } else {
            return new CircleOptions(versionCode, center, radius, strokeWidth, strokeColor, fillColor, zIndex, visible);
        }
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CircleOptions[size];
    }
}
