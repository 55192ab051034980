// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): the table of a SELECT or DELETE.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class From<T> {
    // null for a DELETE.
    final Select select;
    final Class<T> table;

    From(Select select, Class<T> table) {
        this.select = select;
        this.table = table;
    }

    public Where<T> where(SQLCondition... conditions) {
        return new Where<T>(this, conditions);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public void execute() {
        where().execute();
    }
}
