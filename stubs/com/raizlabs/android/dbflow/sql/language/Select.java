// Stand-in for DBFlow 3 (com.raizlabs.android.dbflow): SELECT of the given columns, or of all.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final IProperty[] properties;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<T>(this, table);
    }

    String getQuery() {
        if (properties.length == 0) {
            return "SELECT *";
        }
        StringBuilder query = new StringBuilder("SELECT ");
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) {
                query.append(',');
            }
            query.append(properties[i].getQuery());
        }
        return query.toString();
    }
}
