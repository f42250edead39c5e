package unnamed;

import android.os.Parcel;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraPositionWriter {
    public static void writeCameraPosition(CameraPosition cameraPos, Parcel dest, int flags) {
        // object header; its length is filled in once all fields are written
        dest.writeInt(-45243);
        dest.writeInt(0);
        int cameraStart = dest.dataPosition();
        // field headers hold the size (4) in the high half and the field id in the low half
        dest.writeInt(262145);
        dest.writeInt(cameraPos.ˊ);
        // The helper writes field 2 with its own header, so no int header precedes it here.
        ParcelUtils.writeParcelable(dest, 2, cameraPos.ˋ, flags);
        dest.writeInt(262147);
        dest.writeFloat(cameraPos.ˎ);
        dest.writeInt(262148);
        dest.writeFloat(cameraPos.ˏ);
        dest.writeInt(262149);
        dest.writeFloat(cameraPos.ᐝ);
        int cameraEnd = dest.dataPosition();
        // Go back to the 4-byte length slot before cameraStart, store the body size, then return
        // to the end.
        dest.setDataPosition(cameraStart - 4);
        dest.writeInt(cameraEnd - cameraStart);
        dest.setDataPosition(cameraEnd);
    }
}
