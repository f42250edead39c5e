/*
 * Builds a launcher list entry for one activity resolved by the package manager. The constructor
 * derives the component and a launch intent, sets install-type bits from the application flags,
 * reads a long value through a reflective package lookup, then has the icon cache fill in icon and
 * label. decodeString builds the class, method and field names for that lookup from keyBytes.
 * sneakyThrow lets any failure leave the constructor without a throws clause.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.HashMap;

public final class LauncherAppInfo extends ItemInfo {

	/**
	 * Source table walked by decodeString; the constructor also passes single entries of it as
	 * decodeString arguments.
	 */
	private static final byte[] keyBytes = {
		80, 55, -8, 76, 5, 11, 3, 3, -41, 39, 7, 3, -17, 13, 2, -22, 23, 6, -6,
				15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68,
				-1, -61, 36, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15,
				15,
				-8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1,
				-61, 36, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11, 0, 17, -34, 19,
				4, 10, -8, 8, 0, -26, 39, -6, 11 };

	private static int reserved = 130;
	
	/**
	 * Bit 1 marks an app without FLAG_SYSTEM; bit 2 is added only when such an app also carries
	 * FLAG_UPDATED_SYSTEM_APP.
	 */
	public int flags = 0;

	public ComponentName componentName;

	/**
	 * Stays 0 when the package lookup throws NameNotFoundException.
	 */
	public long packageValue;

	public Intent intent;

	public Bitmap icon;

	/**
	 * Leaves componentName and intent null, so getActivityClassName returns "" for items built
	 * this way.
	 */
	LauncherAppInfo() {
		itemType = 1;
	}

	public LauncherAppInfo(PackageManager pm, ResolveInfo info,
			IconCache iconCache, HashMap<Object, CharSequence> labelCache) {
		try {
			String packageName = info.activityInfo.applicationInfo.packageName;
			componentName = new ComponentName(packageName, info.activityInfo.name);
			id = -1;
			// initIntent also resets itemType to 0.
			initIntent(componentName);

			try {
				int appFlags = pm.getApplicationInfo(packageName, 0).flags;
				if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					flags |= 1;
					if ((appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
						flags |= 2;
					}
				}
				// Looks up the package through a reflected PackageManager method
				// and reads a long field from the result.
				Object packageResult;
				// Rethrowing the cause unwraps an exception thrown inside the invoked method, such
				// as NameNotFoundException, so the catch below can absorb it.
				try {
					packageResult = Class.forName(decodeString(-keyBytes[36], keyBytes[43], keyBytes[17]).intern())
							.getMethod(decodeString(keyBytes[43], keyBytes[38], keyBytes[43]).intern(),
									new Class[] { String.class, Integer.TYPE })
							.invoke(pm, new Object[] { packageName, Integer.valueOf(0) });
				} catch (Throwable e) {
					throw e.getCause();
				}
				packageValue = Class.forName(decodeString(29, keyBytes[6], keyBytes[17]).intern())
						.getField(decodeString(keyBytes[3], keyBytes[81], keyBytes[28]).intern())
						.getLong(packageResult);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// Runs even when the package was not found, with flags and packageValue left as they
			// were.
			iconCache.fillItemInfo(this, info, labelCache);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public final String getActivityClassName() {
		Intent t = intent;
		if (t != null) {
			String className = null;
			if (t.getComponent() != null) {
				className = t.getComponent().getClassName();
			}
			return className != null ? className : "";
		} else {
			return "";
		}
	}

	private void initIntent(ComponentName componentName) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		itemType = 0;
	}

	@Override
	public final String toString() {
		return "ApplicationInfo(title=" + title.toString() + ")";
	}

	// Decodes an obfuscated string from the keyBytes table.
	private static String decodeString(int param1, int param2, int param3) {
		// Output length is 33 - param2 and the first byte is 103 - param3; each later byte adds
		// keyBytes[index] - 2 to the previous one, with index starting at 79 - param1 and
		// advancing before each read. For example, param2 = 30 yields three bytes.
		int result = 103 - param3;
		int counter = 0;
		int index = 79 - param1;
		byte[] buffer = keyBytes;
		byte[] decoded = new byte[33 - param2];
		int length = decoded.length - 1;

		if (buffer == null) {
			result = index + result - 2;
		}

		while (true) {
			decoded[counter] = (byte)result;

			// With a high byte of 0, this String constructor maps each byte, taken unsigned, to
			// one char in 0 to 255.
			if (counter == length)
				return new String(decoded, 0);

			index++;
			counter++;
			// Running sum kept as an int; the byte cast above keeps only its low 8 bits.
			result = result + buffer[index] - 2;
		}		
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
