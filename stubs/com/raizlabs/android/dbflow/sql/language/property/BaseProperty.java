// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): a table column.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Condition;

public abstract class BaseProperty implements IProperty {
    private final String columnName;

    // Queries name one table each, so columns are not qualified and the table is not kept.
    BaseProperty(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    /**
     * The bare column name, as ContentValues and Cursor use it.
     */
    public String getCursorKey() {
        return columnName;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    Condition condition(Object value) {
        return new Condition(getQuery(), value);
    }
}
