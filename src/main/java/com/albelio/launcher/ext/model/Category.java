/*
 * A value type for a category name and its app count. It is keyed by name alone, so sets and maps
 * find it whatever its count.
 */
package com.albelio.launcher.ext.model;

/**
 * A category name with the number of apps counted in it. Two categories are equal when their
 * names are.
 */
public class Category {
    public String name;
    public int count;

    public Category(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // count is left out, so two categories with the same name and different counts are equal;
        // two null names are equal.
        return obj instanceof Category && (name == null ? ((Category) obj).name == null : name.equals(((Category) obj).name));
    }

    @Override
    public int hashCode() {
        // Matches equals: a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
