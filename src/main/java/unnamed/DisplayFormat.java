/*
 * Renders an epoch-millisecond time as date and time text in the device's default locale and time
 * zone, with a fresh formatter on every call.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in epoch milliseconds for the debug screens, e.g. "2015-03-01 09:30:00".
 */
public final class DisplayFormat {
	public static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}
}
