// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): a long column.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;

public class LongProperty extends BaseProperty {

    public LongProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    /**
     * Only eq here; DBFlow offers more operators.
     */
    public Condition eq(long value) {
        return condition(value);
    }
}
