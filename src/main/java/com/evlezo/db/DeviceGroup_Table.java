/*
 * Maps the DeviceGroup model's two columns, id and name, to query properties so DBFlow can look
 * them up by column name, either directly or through PROPERTY_CONVERTER.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class DeviceGroup_Table {
    public static final LongProperty id = new LongProperty(DeviceGroup.class, "id");

    public static final Property<String> name = new Property<String>(DeviceGroup.class, "name");

    /**
     * Lets a content provider resolve column names through getProperty, so it throws on the same
     * unknown names.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String s) {
            return getProperty(s);
        }
    };
    public static BaseProperty getProperty(String columnName) {
        String quotedName = QueryBuilder.quoteIfNeeded(columnName);
        byte index = -1;
        // The hash switch only picks a candidate and equals confirms it, so a different string
        // with the same hash code keeps index -1; for example "`name`" sets index 1 and returns
        // name.
        switch(quotedName.hashCode()) {
            case -1441983787:
                if(quotedName.equals("`name`")) {
                    index = 1;
                }
                break;
            case 2964037:
                if(quotedName.equals("`id`")) {
                    index = 0;
                }
        }

        switch(index) {
            case 0:
                return id;
            case 1:
                return name;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
        }
    }

    /**
     * Builds a fresh array on each call, in the column order id then name.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{id, name};
    }
}
