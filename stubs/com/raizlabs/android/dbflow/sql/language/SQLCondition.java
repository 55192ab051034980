// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): a part of a WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLCondition {
    /**
     * Appends this condition with a ? for each value and adds the values, in order, to args.
     */
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
