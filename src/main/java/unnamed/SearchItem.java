/*
 * Plain data holder filled field by field by SearchResponse.parse; any field missing from the
 * reply stays null.
 */
package unnamed;

/**
 * One item of a server search reply: an app ("app", data is its package) or a suggested term.
 */
public final class SearchItem {
    public String type;
    public String name;
    public String description;
    public String data;
    public String icon;
}
