/*
 * Database name and schema version, kept as shared constants.
 */
package com.evlezo.db;

public class DatabaseSetting {
    public static final String NAME = "database";
    public static final int VERSION = 1;
}
