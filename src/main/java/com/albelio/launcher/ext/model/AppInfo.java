/*
 * Represents one launchable app, filled either from JSON by Jackson, whose keys keywords,
 * bundleid, category and maxinstalls map to the annotated fields, or from database rows by the two
 * cursor factories. The label, icon, intent, class name and new-install flag come only from code
 * or cursors. Two instances are equal only when both package and class names are set and match.
 */
package com.albelio.launcher.ext.model;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;
import java.net.URISyntaxException;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import unnamed.AppLoader;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonSerialize
@JsonDeserialize
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 8577814807420042024L;
    private String appLabel;
    private Drawable appIcon;
    private Intent intent;
    /**
     * Filled from the JSON array under keywords; fromCursor instead stores the single terms_server
     * column as a one-element array.
     */
    @JsonProperty(value = "keywords")
    private String[] keywords;
    private String id;
    @JsonProperty(value = "bundleid")
    private String pkgName;
    private String clsName;
    private int newInstalled;
    @JsonProperty(value = "category")
    private String category;
    @JsonProperty(value = "maxinstalls")
    private long maxInstalls;

    /**
     * Stored in the database as an integer, where only 1 reads back as true.
     */
    private boolean queryed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getClsName() {
        return clsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public int getNewInstalled() {
        return newInstalled;
    }

    public void setNewInstalled(int isNewInstalled) {
        this.newInstalled = isNewInstalled;
    }

    public String getCategoryName() {
        return category;
    }

    /**
     * Trims surrounding spaces, so " Games " is stored as "Games"; a null argument stores
     * AppLoader.DEFAULT_CATEGORY instead of null.
     */
    public void setCategory(String newCategory) {

        if (newCategory != null) {
            this.category = newCategory.trim();
        } else {
            this.category = AppLoader.DEFAULT_CATEGORY;
        }
    }

    public long getMaxInstalls() {
        return maxInstalls;
    }

    public void setMaxInstalls(long maxInstalls) {
        this.maxInstalls = maxInstalls;
    }

    public boolean isQueryed() {
        return queryed;
    }

    public void setQueryed(boolean queryed) {
        this.queryed = queryed;
    }

    /**
     * Reads every column by name, so the cursor must contain app_label, pkg_name, class_name,
     * new_installed, category, max_installs, intent, terms_server and queryed, and must already be
     * positioned on a row.
     */
    public static AppInfo fromCursor(Cursor cursor) {
        AppInfo app = new AppInfo();
        app.appLabel = cursor.getString(cursor.getColumnIndex("app_label"));
        app.pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
        app.clsName = cursor.getString(cursor.getColumnIndex("class_name"));
        app.newInstalled = cursor.getInt(cursor.getColumnIndex("new_installed"));

        String cat = cursor.getString(cursor.getColumnIndex("category"));

        // Keeps only the first of several comma-separated categories, e.g. "Games,Puzzle" becomes
        // "Games".
        if (cat.contains(",")) {
            String[] split = cat.split(",");
            cat = split[0];
        }

        app.category = cat;

        app.maxInstalls = cursor.getLong(cursor.getColumnIndex("max_installs"));

        String intentUri = cursor.getString(cursor.getColumnIndex("intent"));

        try {
            // An empty or null intent column leaves intent null; a URISyntaxException is printed
            // and also leaves intent null.
            app.intent = TextUtils.isEmpty(intentUri) ? null : Intent.parseUri(intentUri, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        app.keywords = new String[]{cursor.getString(cursor.getColumnIndex("terms_server"))};

        app.queryed = cursor.getInt(cursor.getColumnIndex("queryed")) == 1;

        return app;
    }

    /**
     * Returns an empty array rather than null, so callers can loop over the result without a null
     * check.
     */
    public String[] getKeywords() {
        if (keywords != null) {
            return keywords;
        } else {
            return new String[0];
        }

    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "pkgName='" + pkgName + '\'' +
                ", className='" + clsName + '\'' +
                ", category='" + category + '\'' +
                '}';
    }

    public void setKeywords(String[] tokens) {
        this.keywords = tokens;
    }

    /**
     * Reads only package, category and max installs. max_installs is read with getLong.
     */
    public static AppInfo fromCachedCursor(Cursor cursor) {
        // Unlike fromCursor, the category is stored as read, without splitting at commas, and
        // label, class name and intent stay null.
        AppInfo app = new AppInfo();
        app.pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
        app.category = cursor.getString(cursor.getColumnIndex("category"));
        app.maxInstalls = cursor.getLong(cursor.getColumnIndex("max_installs"));
        return app;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppInfo) {
            AppInfo app = (AppInfo) o;
            // An instance with a null package or class name is never equal to any object, not even
            // to itself.
            return pkgName != null && pkgName.equals(app.pkgName) && clsName != null && clsName.equals(app.clsName);
        }
        return false;
    }
}
