/*
 * Holds one app's usage and sort data, built either from a database row, from a launch record, or
 * from just a count and folder. Equality and hashing both use package and class name, null-safely,
 * so the class works as a key in hash-based collections.
 */
package com.albelio.launcher.ext.model;

import android.database.Cursor;

import java.io.Serializable;

public class AppSortModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 9216789242559322422L;
    public String appLabel;
    public String pkgName;
    public String clsName;
    public String category;
    public String folder;
    public int totalCount;
    public long timeStamp;
    public long lastTimeStamp;
    public double sortFactor;
    public long maxInstalls;

    /**
     * Needs a cursor positioned on a row with all ten named columns; the last launch time comes
     * from time_stamp_last.
     */
    public static AppSortModel fromCursor(Cursor cursor) {
        AppSortModel appCount = new AppSortModel();
        appCount.appLabel = cursor.getString(cursor.getColumnIndex("app_label"));
        appCount.pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
        appCount.clsName = cursor.getString(cursor.getColumnIndex("class_name"));
        appCount.totalCount = cursor.getInt(cursor.getColumnIndex("total_count"));
        appCount.maxInstalls = cursor.getLong(cursor.getColumnIndex("max_installs"));
        appCount.timeStamp = cursor.getLong(cursor.getColumnIndex("time_stamp"));
        appCount.sortFactor = cursor.getDouble(cursor.getColumnIndex("sort_factor"));
        appCount.lastTimeStamp = cursor.getLong(cursor.getColumnIndex("time_stamp_last"));
        appCount.category = cursor.getString(cursor.getColumnIndex("category"));
        appCount.folder = cursor.getString(cursor.getColumnIndex("folder"));
        return appCount;
    }

    /**
     * Copies the identity, folder and both timestamps from a launch record; totalCount, sortFactor
     * and maxInstalls stay 0 for the caller to fill.
     */
    public static AppSortModel fromCountModel(AppLogModel model) {

        AppSortModel item = new AppSortModel();
        item.appLabel = model.appLabel;
        item.category = model.category;
        item.folder = model.folder;
        item.clsName = model.clsName;
        item.pkgName = model.pkgName;
        item.lastTimeStamp =  model.lastTimeStamp;
        item.timeStamp = model.timeStamp;
        return item;
    }


    /**
     * Reads only total_count and folder, so the returned item has null package and class names;
     * two such items are therefore equal to each other.
     */
    public static AppSortModel getSortAppUsageClumnFromCursor(Cursor cursor) {

        AppSortModel item = new AppSortModel();
        item.totalCount = cursor.getInt(cursor.getColumnIndex("total_count"));
        item.folder = cursor.getString(cursor.getColumnIndex("folder"));
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppSortModel)) return false;

        AppSortModel that = (AppSortModel) o;

        // Null-safe: two items with null class names and the same package are equal.
        if (clsName != null ? !clsName.equals(that.clsName) : that.clsName != null) return false;
        if (pkgName != null ? !pkgName.equals(that.pkgName) : that.pkgName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, e.g. equal package and class give equal hashes.
        int result = pkgName != null ? pkgName.hashCode() : 0;
        result = 31 * result + (clsName != null ? clsName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AppSortModel{" +
                "appLabel='" + appLabel + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", clsName='" + clsName + '\'' +
                ", category='" + category + '\'' +
                ", folder='" + folder + '\'' +
                ", totalCount=" + totalCount +
                ", timeStamp=" + timeStamp +
                ", lastTimeStamp=" + lastTimeStamp +
                ", sortFactor=" + sortFactor +
                ", maxInstalls=" + maxInstalls +
                '}';
    }
}
