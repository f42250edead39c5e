/*
 * Holds one image in the wallpaper and lockscreen grids: its kind (add icon, file path, resource
 * name or URL), image path and thumbnail path, along with a database id, server id and checked and
 * downloading flags. equals and hashCode use only the type and the two paths, so items with the
 * same paths match regardless of their ids or flags; lists rely on this to detect duplicates.
 * compareTo sorts by type, then by database id.
 */
package com.albelio.launcher.wallpaper;

import java.io.Serializable;

// Image item (path, type, id and other info).
public class ImageItem implements Serializable, Comparable<ImageItem> {
    /**
     * Type values also set the sort order: -1 (add icon) sorts before 1 (path), 2 (resource) and 3
     * (URL).
     */
    public static final int TYPE_ADD_ICON = -1;
    public static final int TYPE_PATH = 1;
    public static final int USAGE_LOCKSCREEN = 0;
    public static final int USAGE_WALLPAPER = 1;
    public static final String ADD_RESOURCE_NAME = "ic_add";
    public static final String DEFAULT_RESOURCE_NAME = "lk_003_h";
    public static final int TYPE_RESID = 2;
    public static final int TYPE_URL = 3;
    private long dbId;
    private boolean checked;
    private String path;
    private int type;
    private String thumbnailPath;
    private long serverId;
    private boolean isDownloading;

    public ImageItem(int type, String path, String thumbnailPath) {
        this.type = type;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Derives the thumbnail from the path: TYPE_PATH "/x/a.jpg" gives "/x/a.jpg.thumb", TYPE_RESID
     * "lk_003_h" gives "lk_003_t", and "ic_add" keeps its own name. Any other type leaves
     * thumbnailPath null.
     */
    public ImageItem(int type, String path) {
        switch (type) {
            case ImageItem.TYPE_PATH:
                // path must not be null for TYPE_PATH or TYPE_RESID, since it is dereferenced
                // here.
                thumbnailPath = path.concat(".thumb");
                break;
            case ImageItem.TYPE_RESID:
                // replace swaps every "_h" in the name, not only the trailing one.
                thumbnailPath = (ADD_RESOURCE_NAME.equals(path) ? path : path.replace("_h", "_t"));
                break;
        }
        this.type = type;
        this.path = path;
    }

    public long getServerId() {
        return this.serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Leaves out the thumbnail path, server id and downloading flag.
        return "ImageItem{" +
                "dbId=" + dbId +
                ", type=" + type +
                ", path='" + path + '\'' +
                ", checked=" + checked +
                '}';
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * dbId, serverId, checked and isDownloading take no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageItem)) return false;

        ImageItem imageItem = (ImageItem) o;

        if (type != imageItem.type) return false;
        if (path != null ? !path.equals(imageItem.path) : imageItem.path != null) return false;
        if (thumbnailPath != null ? !thumbnailPath.equals(imageItem.thumbnailPath) : imageItem.thumbnailPath != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal items hash alike.
        int result = type;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (thumbnailPath != null ? thumbnailPath.hashCode() : 0);
        return result;
    }

    /**
     * Different types compare by their difference, for example URL (3) minus path (1) gives 2, so
     * the URL item sorts after. Within TYPE_PATH, a higher dbId comes first (ids 9 and 5 sort as
     * 9, 5); other types sort by ascending dbId.
     */
    @Override
    public int compareTo(ImageItem another) {
        if (this.type == another.type) {
            int byDbId = Long.compare(dbId, another.dbId);
            return type == TYPE_PATH ? -byDbId : byDbId;
        } else {
            return this.type - another.type;
        }
    }
}
