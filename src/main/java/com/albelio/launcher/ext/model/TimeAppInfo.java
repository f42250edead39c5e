package com.albelio.launcher.ext.model;

import android.database.Cursor;

/**
 * Just simply store the app info, with a hour int value
 * that mark when you use this app.
 */
public class TimeAppInfo implements Comparable<TimeAppInfo> {


    public String pkgName;

    public String className;

    public int hour;

    /**
     * We need index to compare.
     */
    public int index;

    /**
     * index comes from the "sort_index" column and drives compareTo ordering.
     */
    public static TimeAppInfo fromCursor(Cursor cursor) {
        TimeAppInfo timeAppInfo = new TimeAppInfo();
        timeAppInfo.pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
        timeAppInfo.className = cursor.getString(cursor.getColumnIndex("class_name"));
        timeAppInfo.hour = cursor.getInt(cursor.getColumnIndex("hour"));
        timeAppInfo.index = cursor.getInt(cursor.getColumnIndex("sort_index"));
        return timeAppInfo;
    }

    /**
     * {@inheritDoc}
     *
     * @see Comparable#compareTo(Object o)
     */
    @Override
    public int compareTo(TimeAppInfo another) {
        // Sorts ascending by index, then by package, so apps that share an index both stay in a
        // TreeSet.
        return index != another.index ? (index < another.index ? -1 : 1) : pkgName.compareTo(another.pkgName);
    }

}
