/*
 * DBFlow adapter that maps CustomLightMode objects to the CustomLightMode table, whose eight
 * integer columns are keyed by mode. Saving binds the fields to insert statements or ContentValues
 * in a fixed column order, and loading copies cursor columns back by name. exists and
 * getPrimaryConditionClause identify a row by its mode value.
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

public final class CustomLightMode_Adapter extends ModelAdapter<CustomLightMode> {

  public CustomLightMode_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<CustomLightMode> getModelClass() { return CustomLightMode.class; }

  @Override
  public final String getTableName() { return "`CustomLightMode`"; }

  @Override
  public final IProperty[] getAllColumnProperties() { return CustomLightMode_Table.getAllColumnProperties(); }

  @Override
  public final void bindToInsertValues(ContentValues values, CustomLightMode model) {
    // Keys come from the table's properties, so they match the column names in getCreationQuery.
    // mode is written too, because it is the key and the database does not generate it.
    values.put(CustomLightMode_Table.mode.getCursorKey(), model.getMode());
        values.put(CustomLightMode_Table.bright.getCursorKey(), model.getBright());
        values.put(CustomLightMode_Table.red.getCursorKey(), model.getRed());
        values.put(CustomLightMode_Table.green.getCursorKey(), model.getGreen());
        values.put(CustomLightMode_Table.blue.getCursorKey(), model.getBlue());
        values.put(CustomLightMode_Table.white.getCursorKey(), model.getWhite());
        values.put(CustomLightMode_Table.yellow.getCursorKey(), model.getYellow());
    values.put(CustomLightMode_Table.lightType.getCursorKey(), model.getLightType());
  }

  @Override
  public final void bindToContentValues(ContentValues values, CustomLightMode model) {
    // With no auto-increment column, the update values are the same as the insert values.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, CustomLightMode model, int start) {
    // Indices start + 1 to start + 8 follow the column order of getInsertStatementQuery; changing
    // the order on either side would bind values to the wrong columns.
    sqLiteStatement.bindLong(start + 1, model.getMode());
        sqLiteStatement.bindLong(start + 2, model.getBright());
        sqLiteStatement.bindLong(start + 3, model.getRed());
        sqLiteStatement.bindLong(start + 4, model.getGreen());
        sqLiteStatement.bindLong(start + 5, model.getBlue());
        sqLiteStatement.bindLong(start + 6, model.getWhite());
        sqLiteStatement.bindLong(start + 7, model.getYellow());
    sqLiteStatement.bindLong(start + 8, model.getLightType());
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, CustomLightMode model) {
    // Start 0 because every column, the key included, is already part of the insert binding.
    bindToInsertStatement(sqLiteStatement, model, 0);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, CustomLightMode model) {
    // Each column is found by name, so the cursor's column order does not matter. A column absent
    // from the cursor or holding NULL sets its field to 0, so a query that selects mode alone
    // leaves the other seven fields at 0.
    int index_mode = cursor.getColumnIndex("mode");
    if (index_mode != -1 && !cursor.isNull(index_mode)) {
      model.setMode(cursor.getInt(index_mode));
    } else {
        model.setMode(0);
    }
    int index_bright = cursor.getColumnIndex("bright");
    if (index_bright != -1 && !cursor.isNull(index_bright)) {
      model.setBright(cursor.getInt(index_bright));
    } else {
        model.setBright(0);
    }
    int index_red = cursor.getColumnIndex("red");
    if (index_red != -1 && !cursor.isNull(index_red)) {
      model.setRed(cursor.getInt(index_red));
    } else {
        model.setRed(0);
    }
    int index_green = cursor.getColumnIndex("green");
    if (index_green != -1 && !cursor.isNull(index_green)) {
      model.setGreen(cursor.getInt(index_green));
    } else {
        model.setGreen(0);
    }
    int index_blue = cursor.getColumnIndex("blue");
    if (index_blue != -1 && !cursor.isNull(index_blue)) {
      model.setBlue(cursor.getInt(index_blue));
    } else {
        model.setBlue(0);
    }
    int index_white = cursor.getColumnIndex("white");
    if (index_white != -1 && !cursor.isNull(index_white)) {
      model.setWhite(cursor.getInt(index_white));
    } else {
        model.setWhite(0);
    }
    int index_yellow = cursor.getColumnIndex("yellow");
    if (index_yellow != -1 && !cursor.isNull(index_yellow)) {
      model.setYellow(cursor.getInt(index_yellow));
    } else {
        model.setYellow(0);
    }
    int index_lightType = cursor.getColumnIndex("lightType");
    if (index_lightType != -1 && !cursor.isNull(index_lightType)) {
      model.setLightType(cursor.getInt(index_lightType));
    } else {
        model.setLightType(0);
    }
  }

  @Override
  public final boolean exists(CustomLightMode model, DatabaseWrapper wrapper) {
    // Runs a SELECT COUNT limited to the model's mode, so the result is true exactly when a row
    // with that key is already stored.
    return new Select(Method.count()).from(CustomLightMode.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(CustomLightMode model) {
    // The key has one column, so a single equality on mode identifies a row.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(CustomLightMode_Table.mode.eq(model.getMode()));
    return clause;
  }

  @Override
  public final CustomLightMode newInstance() {
    return new CustomLightMode();
  }

  @Override
  public final BaseProperty getProperty(String name) { return CustomLightMode_Table.getProperty(name); }

  /**
   * PRIMARY KEY(mode) allows only one stored row per mode value.
   */
  @Override
  public final String getCreationQuery() { return "CREATE TABLE IF NOT EXISTS `CustomLightMode`(`mode` INTEGER,`bright` INTEGER,`red` INTEGER,`green` INTEGER,`blue` INTEGER,`white` INTEGER,`yellow` INTEGER,`lightType` INTEGER, PRIMARY KEY(`mode`));"; }

  @Override
  public final String getInsertStatementQuery() { return "INSERT INTO `CustomLightMode`(`mode`,`bright`,`red`,`green`,`blue`,`white`,`yellow`,`lightType`) VALUES (?,?,?,?,?,?,?,?)"; }

  /**
   * Same text as the insert query, because no column is left for the database to generate.
   */
  @Override
  public final String getCompiledStatementQuery() { return "INSERT INTO `CustomLightMode`(`mode`,`bright`,`red`,`green`,`blue`,`white`,`yellow`,`lightType`) VALUES (?,?,?,?,?,?,?,?)"; }
}
