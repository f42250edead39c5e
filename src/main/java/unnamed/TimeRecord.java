/*
 * Holds a name and URL with their start and end times.
 */
package unnamed;

public final class TimeRecord {
    public long endTime;

    public String name;
    public String url;
    public long startTime;
}
