// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): column = value, the value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Condition implements SQLCondition {
    private final String column;
    private final Object value;

    public Condition(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        if (value == null) {
            query.append(column).append(" IS NULL");
        } else {
            // Bound as ? here, whereas DBFlow 3 writes values into the SQL text.
            query.append(column).append("=?");
            args.add(String.valueOf(value));
        }
    }
}
