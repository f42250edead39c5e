/*
 * Converts dip values to pixels, draws bounded random longs, caches display metrics, and reads a
 * String or int from an object obtained reflectively from the package manager. Both reflective
 * readers follow the same steps. They call a method taking the package name and the flag 0 on the
 * PackageManager, then read a public field of the returned object. Every class, method and field
 * name comes from decode walking the shared encodedData table, and failures are rethrown unchecked
 * through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.albelio.launcher.widget.feedback.FeedbackActivity;

import java.util.Random;

public final class AndroidUtils {
    /**
     * Difference table read by decode, and also indexed directly to derive the key arguments
     * passed to decode; changing any byte changes every name built from it.
     */
    private static final byte[] encodedData = {28, -36, 102, -93, 15, -15, -3, 8, -8, -1, 41, -46, 9, -3, -15, 8, -16, 1, 4, 3, 52, -55, -14, -1, -8, 13, -11, -8, 68, -68, 1, 61, -36, -19, -4, -10, 8, -8, 0, 22, -22, -15, 11, -8, 0, -15, 15, -15, -3, 8, -8, -1, 30, -21, -14, 6, -15, 8, -16, 1, 4, 3, 52, -55, -14, -1, -8, 13, -11, -8, 68, -68, 1, 61, -36, -19, -4, -10, 8, -8, 0, 26, -39, 6, -11, 0, -17, 34, -19, -4, -10, 8, -8, 0, 26, -39, 6, -11};
    /**
     * Only read as seed | 0x10, which gives the offset argument for the field name in
     * getPackageIntField.
     */
    private static int seed = 65;
    /**
     * Filled lazily by getDisplayMetrics and kept for the life of the process.
     */
    private static DisplayMetrics displayMetrics;

    public static float dipToPxFloat(Context context, float dip) {
        // Keeps the fractional result; nothing is rounded here.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int dipToPx(FeedbackActivity feedbackActivity, float dip) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative results: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5. Negative results are truncated toward zero
        // instead.
        return (int) (dip * feedbackActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    // Reflectively invokes a method on the package manager for this package and reads a String field of the result;
    // class, method and field names are decoded from encodedData.
    public static String getPackageStringField(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            try {
                String packageName = context.getPackageName();
                Object result;
                try {
                    // Arguments must match the reflected signature (String, int), so index 0 holds
                    // the package name and index 1 the flag 0.
                    Object[] args = new Object[2];
                    args[1] = 0;
                    args[0] = packageName;
                    byte classKey = encodedData[38];
                    int classOffset = classKey | 0x47;
                    Class<?> targetClass = Class.forName(decode(classKey, classOffset, classOffset & 0x1f));
                    int methodKey = -encodedData[33];
                    byte methodOffset = encodedData[38];
                    result = targetClass.getMethod(decode(methodKey, methodOffset, methodOffset + 5), String.class, int.class)
                            .invoke(packageManager, args);
                } catch (Throwable e) {
                    // Reflection failures arrive wrapped, and getCause unwraps them so a
                    // NameNotFoundException reaches its dedicated handler below.
                    throw e.getCause();
                }
                byte resultKey = encodedData[19];
                int resultOffset = encodedData[52] - 1;
                return (String) Class.forName(decode(resultKey, resultOffset, resultOffset >>> 2))
                        .getField(decode(encodedData[39], -encodedData[82], encodedData[38])).get(result);
            } catch (PackageManager.NameNotFoundException e) {
                // Looking up this app's own package is not expected to fail, so that case becomes
                // an AssertionError.
                throw new AssertionError();
            }
        } catch (Throwable thrown) {
            // Any other throwable, checked or not, leaves the method without being declared.
            throw sneakyThrow(thrown);
        }
    }

    // Same lookup as getPackageStringField, reading an int field of the result.
    public static int getPackageIntField(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            try {
                String packageName = context.getPackageName();
                Object result;
                try {
                    Object[] args = new Object[2];
                    args[1] = 0;
                    args[0] = packageName;
                    byte classKey = encodedData[38];
                    int classOffset = classKey | 0x47;
                    Class<?> targetClass = Class.forName(decode(classKey, classOffset, classOffset & 0x1f));
                    int methodKey = -encodedData[33];
                    byte methodOffset = encodedData[38];
                    result = targetClass.getMethod(decode(methodKey, methodOffset, methodOffset + 5), String.class, int.class)
                            .invoke(packageManager, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                byte resultKey = encodedData[19];
                int resultOffset = encodedData[52] - 1;
                return Class.forName(decode(resultKey, resultOffset, resultOffset >>> 2))
                        .getField(decode(encodedData[39], seed | 0x10, encodedData[38])).getInt(result);
            } catch (PackageManager.NameNotFoundException e) {
                throw new AssertionError();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a uniform value in [0, n) for positive n.
     */
    public static long nextLongBounded(Random rand, long n) {
        long bits;
        long longValue;
        do {
            // The left shift followed by an unsigned right shift clears the sign bit, leaving 63
            // random bits that are never negative.
            bits = rand.nextLong() << 1 >>> 1;
            longValue = bits % n;
        } while ((bits - longValue) + (n - 1) < 0);
        return longValue;
    }

    public static DisplayMetrics getDisplayMetrics(FeedbackActivity activity) {
        // Not synchronized, and the first caller's metrics are reused even for later activities.
        if (displayMetrics == null) {
            displayMetrics = activity.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    // Builds a string from encodedData: each next character is the previous one minus the next data byte minus 2.
    private static String decode(int lengthKey, int offsetKey, int valueKey) {
        // The first table byte read is at index 85 - offsetKey, because index is incremented
        // before each read.
        int index = 84 - offsetKey;
        byte[] data = encodedData;
        // The string has 33 - lengthKey characters, so a lengthKey of 30 gives three.
        int length = 33 - lengthKey;
        int pos = 0;
        // The first character is 118 - 3 * valueKey, and no table byte is involved in it.
        int value = 118 - valueKey * 3;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = index + -last - 2;
        }
        while (true) {
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The hibyte constructor maps each byte to a char in 0 to 255, and intern returns
                // the canonical instance.
                return new String(out, 0).intern();
            }
            pos++;
            value = value + -data[index] - 2;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged. The RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
