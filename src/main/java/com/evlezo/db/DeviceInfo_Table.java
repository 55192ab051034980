/*
 * Declares the DeviceInfo table's four columns as typed query properties and resolves a column
 * name back to its property. DeviceInfo_Adapter uses these for its property lookups and column
 * lists. A lookup first quotes the name, then matches it through a hash switch that equals
 * confirms.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class DeviceInfo_Table {
    /**
     * Primary key
     */
    public static final Property<String> address = new Property<String>(DeviceInfo.class, "address");

    public static final Property<String> name = new Property<String>(DeviceInfo.class, "name");

    public static final Property<String> deviceName = new Property<String>(DeviceInfo.class, "deviceName");

    public static final LongProperty groupId = new LongProperty(DeviceInfo.class, "groupId");

    /**
     * Lets a content provider turn a column name into a property via getProperty, including its
     * exception for unknown names.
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
        // Each case sets index only after equals matches, so a colliding hash code still ends at
        // -1; for example "`groupId`" yields index 3 and returns groupId.
        switch(quotedName.hashCode()) {
            case -2052107745:
                if(quotedName.equals("`deviceName`")) {
                    index = 2;
                }
                break;
            case -1441983787:
                if(quotedName.equals("`name`")) {
                    index = 1;
                }
                break;
            case -1210596346:
                if(quotedName.equals("`groupId`")) {
                    index = 3;
                }
                break;
            case 1359315788:
                if(quotedName.equals("`address`")) {
                    index = 0;
                }
        }

        switch(index) {
            case 0:
                return address;
            case 1:
                return name;
            case 2:
                return deviceName;
            case 3:
                return groupId;
            default:
                // Any name other than these four columns, including a column of another table,
                // ends here.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
        }
    }

    /**
     * Order is address, name, deviceName, groupId, the same order as the adapter's INSERT column
     * list.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{address, name, deviceName, groupId};
    }
}
