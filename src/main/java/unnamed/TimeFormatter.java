/*
 * Splits milliseconds into whole hours and leftover minutes, so 5400000 gives "1hrs 30mins".
 */
package unnamed;

public final class TimeFormatter {
    public static String formatDuration(long ms) {
        long h = ms/ (60*60*1000);
        long m = (ms % (60*60*1000)) / (60*1000);
        return (h + "hrs " + m + "mins");
    }
}
