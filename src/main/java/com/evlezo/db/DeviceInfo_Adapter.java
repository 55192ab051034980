/*
 * Maps DeviceInfo objects to and from rows of the DeviceInfo table for DBFlow, and takes its
 * column properties from DeviceInfo_Table. Writes go through ContentValues or a prepared statement
 * bound in the same four-column order as the INSERT text. Reads copy cursor columns back onto a
 * DeviceInfo. The address column is the primary key, and both exists and getPrimaryConditionClause
 * match rows on it alone.
 */
package com.evlezo.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class DeviceInfo_Adapter extends ModelAdapter<DeviceInfo> {
    public DeviceInfo_Adapter(DatabaseHolder holder, DatabaseDefinition definition) {
        super(definition);
    }

    public final Class<DeviceInfo> getModelClass() {
        return DeviceInfo.class;
    }

    public final String getTableName() {
        return "`DeviceInfo`";
    }

    public final IProperty[] getAllColumnProperties() {
        return DeviceInfo_Table.getAllColumnProperties();
    }

    public final BaseProperty getProperty(String columnName) {
        return DeviceInfo_Table.getProperty(columnName);
    }

    /**
     * Null strings are written as explicit SQL NULL instead of being left out, so every key is
     * present; groupId is a primitive long and is always written.
     */
    public final void bindToInsertValues(ContentValues values, DeviceInfo info) {
        if(info.getAddress() != null) {
            values.put(DeviceInfo_Table.address.getCursorKey(), info.getAddress());
        } else {
            values.putNull(DeviceInfo_Table.address.getCursorKey());
        }

        if(info.getName() != null) {
            values.put(DeviceInfo_Table.name.getCursorKey(), info.getName());
        } else {
            values.putNull(DeviceInfo_Table.name.getCursorKey());
        }

        if(info.getDeviceName() != null) {
            values.put(DeviceInfo_Table.deviceName.getCursorKey(), info.getDeviceName());
        } else {
            values.putNull(DeviceInfo_Table.deviceName.getCursorKey());
        }

        values.put(DeviceInfo_Table.groupId.getCursorKey(), info.getGroupId());
    }

    /**
     * Parameter positions are 1-based and shifted by start, and they must follow the column order
     * of the INSERT text; with start 0, address binds to 1 and groupId to 4.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, DeviceInfo info, int start) {
        if(info.getAddress() != null) {
            statement.bindString(1 + start, info.getAddress());
        } else {
            statement.bindNull(1 + start);
        }

        if(info.getName() != null) {
            statement.bindString(2 + start, info.getName());
        } else {
            statement.bindNull(2 + start);
        }

        if(info.getDeviceName() != null) {
            statement.bindString(3 + start, info.getDeviceName());
        } else {
            statement.bindNull(3 + start);
        }

        statement.bindLong(4 + start, info.getGroupId());
    }

    /**
     * Content values for updates are the same four columns as for inserts, address included.
     */
    public final void bindToContentValues(ContentValues values, DeviceInfo info) {
        this.bindToInsertValues(values, info);
    }

    /**
     * Reuses the insert binding with no offset, so the statement it fills must list the same four
     * parameters in the same order.
     */
    public final void bindToStatement(DatabaseStatement statement, DeviceInfo info) {
        this.bindToInsertStatement(statement, info, 0);
    }

    /**
     * Each column is found by name, so a cursor that lacks a column is tolerated; a missing or
     * NULL column sets strings to null and groupId to 0.
     */
    public final void loadFromCursor(Cursor cursor, DeviceInfo info) {
        int columnIndex = cursor.getColumnIndex("address");
        if(columnIndex != -1 && !cursor.isNull(columnIndex)) {
            info.setAddress(cursor.getString(columnIndex));
        } else {
            info.setAddress(null);
        }

        columnIndex = cursor.getColumnIndex("name");
        if(columnIndex != -1 && !cursor.isNull(columnIndex)) {
            info.setName(cursor.getString(columnIndex));
        } else {
            info.setName(null);
        }

        columnIndex = cursor.getColumnIndex("deviceName");
        if(columnIndex != -1 && !cursor.isNull(columnIndex)) {
            info.setDeviceName(cursor.getString(columnIndex));
        } else {
            info.setDeviceName(null);
        }

        columnIndex = cursor.getColumnIndex("groupId");
        if(columnIndex != -1 && !cursor.isNull(columnIndex)) {
            info.setGroupId(cursor.getLong(columnIndex));
        } else {
            info.setGroupId(0L);
        }

    }

    /**
     * Counts rows whose address equals this info's address; any count above zero means the row
     * exists.
     */
    public final boolean exists(DeviceInfo info, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(DeviceInfo.class).where(this.getPrimaryConditionClause(info)).count(wrapper) > 0L;
    }

    public final ConditionGroup getPrimaryConditionClause(DeviceInfo info) {
        ConditionGroup group = ConditionGroup.clause();
        group.and(DeviceInfo_Table.address.eq(info.getAddress()));
        return group;
    }

    public final String getInsertStatementQuery() {
        return "INSERT INTO `DeviceInfo`(`address`,`name`,`deviceName`,`groupId`) VALUES (?,?,?,?)";
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `DeviceInfo`(`address`,`name`,`deviceName`,`groupId`) VALUES (?,?,?,?)";
    }

    /**
     * Address is the primary key, so it identifies one row; exists and getPrimaryConditionClause
     * rely on this.
     */
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `DeviceInfo`(`address` TEXT,`name` TEXT,`deviceName` TEXT,`groupId` INTEGER, PRIMARY KEY(`address`));";
    }

    public final DeviceInfo newInstance() {
        return new DeviceInfo();
    }
}
