/*
 * Constants for the category folders: the ten category names that count as default names, the
 * fallback "other" folder, and a shared set of names already taken. getDisplayName and
 * localizeCategory return names unchanged.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The names of the app categories the launcher makes folders for, and the folder names in use.
 */
public final class CategoryNames {
    public static final String categorySocial = "Social";
    public static final String categoryPhotoVideo = "Photo & Video";
    /** The folder of the apps no category claims. */
    public static final String categoryOther = AppLoader.DEFAULT_CATEGORY;
    /**
     * The list is unmodifiable, so its order and content are fixed for the app's lifetime.
     */
    public static final List<String> allCategories = Collections.unmodifiableList(Arrays.asList(
            "Communication", categorySocial, categoryPhotoVideo, "Games", "Music & Audio", "News",
            "Productivity", "Shopping", "Tools", "Travel"));
    /** Folder names taken by automatic names ("Folder2") and default category names. */
    public static final Set<String> usedNames = Collections.synchronizedSet(new HashSet<String>());

    private CategoryNames() {
    }

    /** The name shown for a folder title; category names show as they are. */
    public static String getDisplayName(String name) {
        return name;
    }

    /** A category as a search result shows it. */
    public static String localizeCategory(String category) {
        return getDisplayName(category);
    }

    /**
     * An exact, case-sensitive match against the ten names. categoryOther is not among them, so
     * isDefaultName of it is false.
     */
    public static boolean isDefaultName(String name) {
        return allCategories.contains(name);
    }
}
