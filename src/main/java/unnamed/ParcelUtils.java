/*
 * Writes values into a Parcel as length-prefixed fields. Each header is an int whose high 16 bits
 * are all ones and whose low bits hold the field id, followed by a size int. The size is first
 * written as a 0 placeholder. Once the value is written, the method seeks back to patch in its
 * byte count and then returns to the end. Null values write nothing. Parcelable arrays and lists
 * write a count, then per element either 0 or a length-prefixed block.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ParcelUtils {

    public static void writeBundle(Parcel parcel, int fieldId, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // fieldId must fit in 16 bits, or it overlaps the marker bits; field 3 becomes 0xffff0003.
        parcel.writeInt(0xffff0000 | fieldId);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        parcel.writeBundle(bundle);
        int endPos = parcel.dataPosition();
        // writeInt takes 4 bytes, so the placeholder sits just before startPos.
        int i = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        // Restoring the end position makes later writes append after this field rather than
        // overwrite it.
        parcel.setDataPosition(endPos);
    }

    public static void writeStrongBinder(Parcel parcel, int fieldId, IBinder binder) {
        if (binder == null) {
            return;
        }
        parcel.writeInt(0xffff0000 | fieldId);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        parcel.writeStrongBinder(binder);
        int endPos = parcel.dataPosition();
        int i = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable parcelable, int i) {
        if (parcelable == null) {
            return;
        }
        parcel.writeInt(0xffff0000 | fieldId);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        // The flags argument is passed through unchanged to the value's own writer.
        parcelable.writeToParcel(parcel, i);
        int endPos = parcel.dataPosition();
        int sizePos = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(sizePos);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static void writeString(Parcel parcel, int fieldId, String str) {
        if (str == null) {
            return;
        }
        parcel.writeInt(0xffff0000 | fieldId);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        parcel.writeString(str);
        int endPos = parcel.dataPosition();
        int i = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static void writeStringList(Parcel parcel, int fieldId, List<String> list) {
        if (list == null) {
            return;
        }
        parcel.writeInt(0xffff0000 | fieldId);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        parcel.writeStringList(list);
        int endPos = parcel.dataPosition();
        int i = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static void writeByteArray(Parcel parcel, int fieldId, byte[] bytes) {
        if (bytes == null) {
            return;
        }
        parcel.writeInt(0xffff0000 | fieldId);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        parcel.writeByteArray(bytes);
        int endPos = parcel.dataPosition();
        int i = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int fieldId, T[] array, int i) {
        if (array == null) {
            return;
        }
        parcel.writeInt(0xffff0000 | fieldId);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        int n = array.length;
        // The element count comes first and is included in the patched size.
        parcel.writeInt(n);
        int index = 0;
        while (index < n) {
            T t = array[index];
            if (t == null) {
                // A null element is a single 0 int in place of a block.
                parcel.writeInt(0);
            } else {
                writeParcelableBlock(parcel, t, i);
            }
            index++;
        }
        int endPos = parcel.dataPosition();
        int sizePos = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(sizePos);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static void appendParcel(Parcel parcel, Parcel other) {
        if (other == null) {
            return;
        }
        // -65534 is 0xffff0002, so this field always carries id 2.
        parcel.writeInt(-65534);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        // Copies all of other's bytes from offset 0, whatever its current position.
        parcel.appendFrom(other, 0, other.dataSize());
        int endPos = parcel.dataPosition();
        int i = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    private static <T extends Parcelable> void writeParcelableBlock(Parcel parcel, T t, int i) {
        int startPos = parcel.dataPosition();
        // The leading int is a placeholder that is later overwritten with the block length, which
        // excludes the length int itself.
        parcel.writeInt(1);
        int startPos2 = parcel.dataPosition();
        t.writeToParcel(parcel, i);
        int endPos = parcel.dataPosition();
        // Seeks to startPos rather than startPos - 4, because this block's length int was written
        // here, not in a header.
        parcel.setDataPosition(startPos);
        parcel.writeInt(endPos - startPos2);
        parcel.setDataPosition(endPos);
    }

    public static void writeList(Parcel parcel, List list) {
        if (list == null) {
            return;
        }
        // -65533 is 0xffff0003, so this field always carries id 3.
        parcel.writeInt(-65533);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        parcel.writeList(list);
        int endPos = parcel.dataPosition();
        int i = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int fieldId, List<T> list) {
        if (list == null) {
            return;
        }
        parcel.writeInt(0xffff0000 | fieldId);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        int n = list.size();
        parcel.writeInt(n);
        int i = 0;
        while (i < n) {
            T t = list.get(i);
            if (t == null) {
                parcel.writeInt(0);
            } else {
                // List elements always use flags 0, unlike writeParcelableArray, which passes the
                // caller's flags.
                writeParcelableBlock(parcel, t, 0);
            }
            i++;
        }
        int endPos = parcel.dataPosition();
        int sizePos = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(sizePos);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }
}
