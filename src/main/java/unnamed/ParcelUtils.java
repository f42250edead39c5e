package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Each value is written as a block: an int header of 0xffff0000 ORed with the field tag, a 4-byte
 * length placeholder, then the payload. The length is patched in after the payload is written.
 */
public final class ParcelUtils {

    /**
     * A null bundle writes nothing, not even the header, so the field is simply absent from the
     * stream.
     */
    public static void writeBundle(Parcel parcel,  int magic, Bundle bundle) {
        int p = -65536; // 0xffff0000;
        if (bundle == null) {
            return;
        }
        parcel.writeInt(p | magic);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        parcel.writeBundle(bundle);
        int endPos = parcel.dataPosition();
        // startPos - 4 is the placeholder written just above. For example, a 12-byte payload
        // starting at position 8 puts 12 at position 4.
        int i = startPos - 4;
        int size = endPos - startPos;
        // Seek back to patch the length, then restore endPos. Without the restore, the next write
        // would overwrite the payload.
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static void writeStrongBinder(Parcel parcel, int magic,  IBinder binder) {
        int p = -65536; // 0xffff0000;
        if (binder == null) {
            return;
        }
        parcel.writeInt(p | magic);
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

    /**
     * i is the flags value passed through to writeToParcel.
     */
    public static void writeParcelable(Parcel parcel, int magic,  Parcelable parcelable, int i) {
        int p = -65536; // 0xffff0000;
        if (parcelable == null) {
            return;
        }
        parcel.writeInt(p | magic);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        parcelable.writeToParcel(parcel, i);
        int endPos = parcel.dataPosition();
        int sizePos = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(sizePos);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    public static void writeString(Parcel parcel, int magic, String str) {
        int p = -65536; // 0xffff0000;
        if (str == null) {
            return;
        }
        parcel.writeInt(p | magic);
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

    public static void writeStringList(Parcel parcel, int magic, List<String> list) {
        int p = -65536; // 0xffff0000;
        if (list == null) {
            return;
        }
        parcel.writeInt(p | magic);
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

    public static void writeByteArray(Parcel parcel, int magic, byte[] bytes) {
        int p = -65536; // 0xffff0000;
        if (bytes == null) {
            return;
        }
        parcel.writeInt(p | magic);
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

    /**
     * The element count comes first. A null element is a single int 0, and any other element is a
     * length-prefixed block.
     */
    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int magic,  T[] array, int i) {
        int p = -65536; // 0xffff0000;
        if (array == null) {
            return;
        }
        parcel.writeInt(p | magic);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        int n = array.length;
        parcel.writeInt(n);
        int index = 0;
        while (index < n) {
            T t = array[index];
            if (t == null) {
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

    /**
     * -65534 is 0xffff0002, the same header as tag 2 written through the other methods. The whole
     * of other is copied, whatever its current position.
     */
    public static void appendParcel(Parcel parcel, Parcel other) {
        int p = -65534;
        if (other == null) {
            return;
        }
        parcel.writeInt(p);
        parcel.writeInt(0);
        int startPos = parcel.dataPosition();
        // Copies from offset 0 to dataSize, so the appended bytes never depend on where other's
        // read position is.
        parcel.appendFrom(other, 0, other.dataSize());
        int endPos = parcel.dataPosition();
        int i = startPos - 4;
        int size = endPos - startPos;
        parcel.setDataPosition(i);
        parcel.writeInt(size);
        parcel.setDataPosition(endPos);
    }

    /**
     * The 1 is only a placeholder and is overwritten with the payload length. A payload of zero
     * bytes would therefore be stored as 0, the same marker used for null elements.
     */
    private static <T extends Parcelable> void writeParcelableBlock(Parcel parcel, T t, int i) {
        int startPos = parcel.dataPosition();
        parcel.writeInt(1);
        int startPos2 = parcel.dataPosition();
        t.writeToParcel(parcel, i);
        int endPos = parcel.dataPosition();
        parcel.setDataPosition(startPos);
        parcel.writeInt(endPos - startPos2);
        parcel.setDataPosition(endPos);
    }

    /**
     * -65533 is 0xffff0003, a fixed tag-3 header.
     */
    public static void writeList(Parcel parcel, List list) {
        int p = -65533;
        if (list == null) {
            return;
        }
        parcel.writeInt(p);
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

    /**
     * Elements are always written with flags 0, unlike writeParcelableArray, which passes its
     * flags through.
     */
    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int magic,  List<T> list) {
        int p = -65536; // 0xffff0000;
        if (list == null) {
            return;
        }
        parcel.writeInt(p | magic);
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
