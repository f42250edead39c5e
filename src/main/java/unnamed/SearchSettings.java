/*
 * Holds a static flag shared by the process; it starts false until code sets it.
 */
package unnamed;

/**
 * Switches of the older search screen.
 */
public final class SearchSettings {
    public static final class Flags {
        public static boolean alternateMatching;
    }
}
