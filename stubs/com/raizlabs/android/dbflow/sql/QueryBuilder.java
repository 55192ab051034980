// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): SQL name quoting.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /**
     * Wraps a column or table name in backquotes unless it already is.
     */
    public static String quoteIfNeeded(String name) {
        return name.startsWith("`") ? name : "`" + name + "`";
    }
}
