/*
 * A plain, immutable description of a table column for the database code; defaultValue is null
 * when there is no default.
 */
package com.albelio.libraries.base.database;

/**
 * One column of a table: its name, an optional default value and its SQL type.
 */
public class Column {

    public enum DataType {
        INTEGER, VARCHAR
    }

    public final String name;
    public final String defaultValue;
    public final DataType type;

    public Column(String name, String defaultValue, DataType type) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.type = type;
    }
}
