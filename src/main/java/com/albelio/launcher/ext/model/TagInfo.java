package com.albelio.launcher.ext.model;

import android.database.Cursor;

/**
 * Identity is the term alone. Entries with the same term but different counts or times are equal
 * and collapse in sets or maps.
 */
public class TagInfo  {

    /**
     * The term string.
     */
    public String term;
    /**
     * Term time.
     */
    public long time;

    public long timeLast;

    public double sortFactor;
    /**
     * Count of appearing number of times.
     */
    public int count;

    /**
     * Check if two objects are equal.
     * @return {@code true} if equal, otherwise {@code false}.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TagInfo)) return false;

        TagInfo tagInfo = (TagInfo) o;

        return !(term != null ? !term.equals(tagInfo.term) : tagInfo.term != null);

    }

    /**
     * Hash code based on the term.
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        return term != null ? term.hashCode() : 0;
    }

    /**
     * Used to convert db cursor to {@code TagInfo} object.
     * @param cursor The item's cursor that is going to change.
     * @param keepFullTerm If {@code true}, keep the full term; otherwise keep the part after "##".
     * @return The {@code TagInfo} object.
     */
    public static TagInfo fromCursor(Cursor cursor, boolean keepFullTerm) {
        TagInfo tagInfo = new TagInfo();
        String termString = cursor.getString(cursor.getColumnIndex("term"));
        if (!keepFullTerm && termString.contains("##")) {
            tagInfo.term = termString.split("##", -1)[1];
        } else {
            tagInfo.term = termString;
        }

        tagInfo.sortFactor = cursor.getDouble(cursor.getColumnIndex("sortFactor"));
        tagInfo.time = cursor.getLong(cursor.getColumnIndex("time"));
        tagInfo.timeLast = cursor.getLong(cursor.getColumnIndex("time_last"));
        tagInfo.count = cursor.getInt(cursor.getColumnIndex("count"));
        return tagInfo;
    }

    @Override
    public String toString() {
        return "TagInfo{" +
                "term='" + term + '\'' +
                ", time=" + time +
                ", timeLast=" + timeLast +
                ", sortFactor=" + sortFactor +
                ", count=" + count +
                '}';
    }
}
