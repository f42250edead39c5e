package unnamed;

import android.os.Parcel;

import com.google.android.gms.maps.model.TileOverlayOptions;

public final class TileOverlayOptionsWriter {
    public static void writeTileOverlayOptions(TileOverlayOptions opts, Parcel dest) {
        // object header; its length is filled in once all fields are written
        dest.writeInt(-45243);
        dest.writeInt(0);
        int tileOverlayStart = dest.dataPosition();
        // field headers hold the size (4) in the high half and the field id in the low half
        dest.writeInt(262145);
        dest.writeInt(opts.ˊ);
        // The helper writes field 2 with its own header and stores the binder as a strong binder.
        ParcelUtils.writeStrongBinder(dest, 2, opts.ˋ.asBinder());
        dest.writeInt(262147);
        // The boolean is stored as int 1 or 0.
        dest.writeInt(opts.ˎ ? 1 : 0);
        dest.writeInt(262148);
        dest.writeFloat(opts.ˏ);
        int tileOverlayEnd = dest.dataPosition();
        // Back-fill the length slot just before tileOverlayStart with the body size, then resume
        // at the end.
        dest.setDataPosition(tileOverlayStart - 4);
        dest.writeInt(tileOverlayEnd - tileOverlayStart);
        dest.setDataPosition(tileOverlayEnd);
    }
}
