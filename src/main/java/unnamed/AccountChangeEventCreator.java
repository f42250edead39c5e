/*
 * Converts AccountChangeEvent objects to and from a Parcel using tagged fields. Each field is a
 * header int, with the field number in its low 16 bits and the payload size in its high 16 bits,
 * followed by the value. writeToParcel wraps the fields in a block whose length is first written
 * as a placeholder and then patched once measured. createFromParcel reads headers up to the block
 * end, dispatching on field number and skipping unknown fields. Both strings are written only when
 * non-null, so a reader leaves them null when they are absent.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.AccountChangeEvent;
import com.google.android.gms.common.internal.safeparcel.a;

public final class AccountChangeEventCreator implements Parcelable.Creator {
	public AccountChangeEventCreator() {}
	
	public static void writeToParcel(AccountChangeEvent event, Parcel parcel) {
		// object header with a length placeholder that is patched at the end
		parcel.writeInt(-45243);
		// Placeholder length; objectStart - 4 points back at it for patching.
		parcel.writeInt(0);
		int objectStart = parcel.dataPosition();
		int version = event.ˊ;
		// 262145 is 0x00040001, meaning size 4 and field 1; 524290 below is 0x00080002, for the
		// 8-byte long.
		parcel.writeInt(262145);
		parcel.writeInt(version);
		long id = event.ˋ;
		parcel.writeInt(524290);
		parcel.writeLong(id);
		String accountName = event.ˎ;
		if(accountName != null) {
			// A high half of 0xFFFF tells the reader that the size follows as a separate int,
			// which is patched after the string is written.
			parcel.writeInt(-65533);
			parcel.writeInt(0);
			int stringStart = parcel.dataPosition();
			parcel.writeString(accountName);
			int stringEnd = parcel.dataPosition();
			int stringSize = stringEnd - stringStart;
			parcel.setDataPosition(stringStart - 4);
			parcel.writeInt(stringSize);
			parcel.setDataPosition(stringEnd);
		}
		int changeType = event.ˏ;
		parcel.writeInt(262148);
		parcel.writeInt(changeType);
		int eventIndex = event.ᐝ;
		parcel.writeInt(262149);
		parcel.writeInt(eventIndex);
		String changeData = event.ʻ;
		if(changeData != null) {
			parcel.writeInt(-65530);
			parcel.writeInt(0);
			int stringStart = parcel.dataPosition();
			parcel.writeString(changeData);
			int stringEnd = parcel.dataPosition();
			int stringSize = stringEnd - stringStart;
			parcel.setDataPosition(stringStart - 4);
			parcel.writeInt(stringSize);
			parcel.setDataPosition(stringEnd);
		}
		int objectEnd = parcel.dataPosition();
		int objectSize = objectEnd - objectStart;
		parcel.setDataPosition(objectStart - 4);
		parcel.writeInt(objectSize);
		parcel.setDataPosition(objectEnd);
	}
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = a.ˊ(parcel);
		int version = 0;
		long id = 0L;
		String accountName = null;
		int changeType = 0;
		int eventIndex = 0;
		String changeData = null;
		
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch(65535 & header) {
				case 1:
					a.ˊ(parcel, header, 4);
					version = parcel.readInt();
					break;
				case 2:
					a.ˊ(parcel, header, 8);
					id = parcel.readLong();
					break;
				case 3:
					accountName = a.ᐝ(parcel, header);
					break;
				case 4:
					a.ˊ(parcel, header, 4);
					changeType = parcel.readInt();
					break;
				case 5:
					a.ˊ(parcel, header, 4);
					eventIndex = parcel.readInt();
					break;
				case 6:
					changeData = a.ᐝ(parcel, header);
					break;
				default: {
					// skip unknown fields
					int size;
					// An inline size, such as 0x0004 in 0x00040007, skips 4 bytes; an all-ones
					// high half means the next int is the size.
					if((-65536 & header) != -65536) {
						size = 0xFFFF & header >> 16;
					} else {
						size = parcel.readInt();
					}
					
					parcel.setDataPosition(size + parcel.dataPosition());
				}
			}
		}
		
		// A field that overruns end leaves the position past it, which is reported instead of
		// building the event.
		if(parcel.dataPosition() != end) {
			throw new a.a_2("Overread allowed size end=" + end, parcel);
		} else {
			return new AccountChangeEvent(version, id, accountName, changeType, eventIndex, changeData);
		}
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new AccountChangeEvent[size];
	}
}
