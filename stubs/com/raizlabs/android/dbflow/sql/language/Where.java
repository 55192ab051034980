// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): runs a SELECT or DELETE with its WHERE
// clause; condition values go to SQLite as bound parameters.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final From<T> from;
    private final ConditionGroup conditions = ConditionGroup.clause();

    Where(From<T> from, SQLCondition... conditions) {
        this.from = from;
        for (SQLCondition condition : conditions) {
            this.conditions.and(condition);
        }
    }

    public T querySingle() {
        List<T> models = query(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    public List<T> queryList() {
        return query("");
    }

    /**
     * The first column of the first row, as a SELECT of Method.count() gives it.
     */
    public long count(DatabaseWrapper wrapper) {
        List<String> args = new ArrayList<>();
        Cursor cursor = wrapper.rawQuery(getQuery(args), toArray(args));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void execute() {
        List<String> args = new ArrayList<>();
        String query = getQuery(args);
        FlowManager.getWritableDatabaseForTable(from.table).execSQL(query, args.toArray());
    }

    private List<T> query(String suffix) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<String> args = new ArrayList<>();
        Cursor cursor = FlowManager.getWritableDatabaseForTable(from.table)
                .rawQuery(getQuery(args) + suffix, toArray(args));
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * In this stub, condition values come back as bind args; DBFlow 3 writes them into the SQL
     * text instead.
     */
    private String getQuery(List<String> args) {
        StringBuilder query = new StringBuilder(from.select == null ? "DELETE" : from.select.getQuery());
        query.append(" FROM ").append(FlowManager.getModelAdapter(from.table).getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        return query.toString();
    }

    private static String[] toArray(List<String> args) {
        return args.toArray(new String[args.size()]);
    }
}
