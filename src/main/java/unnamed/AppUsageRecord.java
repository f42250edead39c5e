/*
 * An immutable value describing one launch. RecommendAppsManager receives it for ranking and
 * prediction. AppLoader.launch builds one with null folder and category and decay turned on.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One app launch as it is recorded for ranking: the app, the folder and category it was opened
 * from, where it was opened (openPlaceType, e.g. 7 for search, and a detail string), and whether
 * the sort factor decays with time.
 */
public final class AppUsageRecord {
    /** Packages never ranked or predicted: the launcher itself. */
    public static final Set<String> IGNORED_PACKAGES = Collections.unmodifiableSet(
            new HashSet<String>(Collections.singletonList("com.albelio.launcher")));

    /**
     * All fields are final and set once in the constructor, so a record never changes after it is
     * handed on.
     */
    public final String pkgName;
    public final String clsName;
    public final String folder;
    public final String category;
    public final boolean useDecay;
    public final int openPlaceType;
    public final String openPlaceName;

    public AppUsageRecord(String pkgName, String clsName, String folder, String category,
            boolean useDecay, int openPlaceType, String openPlaceName) {
        this.pkgName = pkgName;
        this.clsName = clsName;
        this.folder = folder;
        this.category = category;
        this.useDecay = useDecay;
        this.openPlaceType = openPlaceType;
        this.openPlaceName = openPlaceName;
    }
}
