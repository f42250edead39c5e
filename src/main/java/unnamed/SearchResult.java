/*
 * Holds one search list row with its texts, highlight ranges, icons and type; identity for sets
 * and lists comes from data alone.
 */
package unnamed;

/**
 * One row of the search screen's list: an app (itemType 0, or 4 and 5 from the server) or a
 * contact (1). Highlights are start/end pairs into title and subtitle.
 */
public final class SearchResult {
    public String title;
    public Integer[] titleHighlights;
    public String subtitle;
    public Integer[] subtitleHighlights;
    public String data;
    public IconInfo icon;
    public IconInfo rightIcon;
    public int itemType;

    /**
     * Two results are the same entry when they open the same thing.
     */
    @Override
    public boolean equals(Object o) {
        // Title, icons and type are ignored. A result whose data is null never compares equal to
        // any result.
        return o instanceof SearchResult && data != null && data.equals(((SearchResult) o).data);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null data hashes to 0.
        return data != null ? data.hashCode() : 0;
    }
}
