package com.albelio.launcher.ext.model;

public class TimeFolderInfo implements Comparable<TimeFolderInfo> {

    public String folderName;

    public int hour;

    /**
     * {@inheritDoc}
     *
     * @see Comparable#compareTo(Object o)
     */
    @Override
    public int compareTo(TimeFolderInfo another) {
        // Sorts ascending by index. Equal indices return 0.
        return index < another.index ? -1 : index == another.index ? 0 : 1;
    }

    public int index;
}
