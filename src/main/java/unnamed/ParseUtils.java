/*
 * Parses the text fields of a trip: timestamps into Date and bracketed comma lists into int
 * arrays.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the server's trip fields: dates as "yyyy-MM-dd HH:mm:ss" (the form
 * CustomUtilDateSerializer writes) and number lists such as "[1,0,3]".
 */
public final class ParseUtils {
    public static Date parseDate(String text) throws ParseException {
        // A new SimpleDateFormat on each call, because instances are not thread-safe. It reads in
        // the device's default time zone and throws ParseException on any other layout.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    public static int[] parseIntArray(String text) {
        // Removes every bracket, not just the outer ones. "[1, 0,3]" becomes "1, 0,3" and yields
        // {1, 0, 3}; "[]" or "" give an empty array, and a non-number element throws
        // NumberFormatException.
        String body = text.replace("[", "").replace("]", "").trim();
        if (body.isEmpty()) {
            return new int[0];
        }
        String[] parts = body.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }
}
