/*
 * Reads a whole InputStream into a String in a named charset and always closes the stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    /**
     * Reads the stream to its end in the given charset and closes it.
     */
    public static String readString(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException here; the stream is
            // still closed.
            return out.toString(charset);
        } finally {
            // Closes the stream in finally, on success and on any exception.
            in.close();
        }
    }
}
