/*
 * DBFlow adapter for DeviceGroup rows, whose id is an auto-increment primary key. Inserts leave id
 * out so SQLite assigns it, and updateAutoIncrement copies the new value back onto the model.
 * Updates and the compiled statement carry the id explicitly.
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

public final class DeviceGroup_Adapter extends ModelAdapter<DeviceGroup> {

  public DeviceGroup_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DeviceGroup> getModelClass() { return DeviceGroup.class; }

  @Override
  public final String getTableName() { return "`DeviceGroup`"; }

  /**
   * Receives the row id that SQLite generated for an insert, so the object holds its key
   * afterwards.
   */
  @Override
  public final void updateAutoIncrement(DeviceGroup model, Number id) {
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(DeviceGroup model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() { return "id"; }

  @Override
  public final IProperty[] getAllColumnProperties() { return DeviceGroup_Table.getAllColumnProperties(); }

  @Override
  public final void bindToInsertValues(ContentValues values, DeviceGroup model) {
     // A null name is written as SQL NULL rather than skipped, so saving a group without a name
     // clears any stored name.
     if (model.getName() != null) {
      values.put(DeviceGroup_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DeviceGroup_Table.name.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DeviceGroup model) {
    // Update values put id ahead of the insert fields, which leave it out.
    values.put(DeviceGroup_Table.id.getCursorKey(), model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, DeviceGroup model, int start) {
     if (model.getName() != null) {
      sqLiteStatement.bindString(start + 1, model.getName());
    } else {
      sqLiteStatement.bindNull(start + 1);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, DeviceGroup model) {
    // id takes index 1 and the insert fields follow at start + 1, which is index 2, matching the
    // (`id`,`name`) order of getCompiledStatementQuery.
    sqLiteStatement.bindLong(1, model.getId());
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DeviceGroup model) {
    // A missing or NULL id loads as 0, the value exists treats as never stored.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getLong(index_id));
    } else {
        model.setId(0);
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
        model.setName(null);
    }
  }

  @Override
  public final boolean exists(DeviceGroup model, DatabaseWrapper wrapper) {
    // An id of 0 or below returns false without a query, so a group not yet saved, with id 0, is
    // reported absent without touching the database; any other id is checked with a COUNT on id.
    return model.getId() > 0 && new Select(Method.count()).from(DeviceGroup.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DeviceGroup model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DeviceGroup_Table.id.eq(model.getId()));
    return clause;
  }

  @Override
  public final DeviceGroup newInstance() {
    return new DeviceGroup();
  }

  @Override
  public final BaseProperty getProperty(String name) { return DeviceGroup_Table.getProperty(name); }

  @Override
  public final String getCreationQuery() { return "CREATE TABLE IF NOT EXISTS `DeviceGroup`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`name` TEXT);"; }

  /**
   * Leaves id out so SQLite picks the next AUTOINCREMENT value.
   */
  @Override
  public final String getInsertStatementQuery() { return "INSERT INTO `DeviceGroup`(`name`) VALUES (?)"; }

  @Override
  public final String getCompiledStatementQuery() { return "INSERT INTO `DeviceGroup`(`id`,`name`) VALUES (?,?)"; }
}
