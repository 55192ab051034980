/*
 * Column descriptors for the CustomLightMode table, one IntProperty per column. They build typed
 * query conditions such as mode.eq(3) and resolve column names back to properties.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;

public final class CustomLightMode_Table {
  public static final IntProperty mode = new IntProperty(CustomLightMode.class, "mode");

  public static final IntProperty bright = new IntProperty(CustomLightMode.class, "bright");

  public static final IntProperty red = new IntProperty(CustomLightMode.class, "red");

  public static final IntProperty green = new IntProperty(CustomLightMode.class, "green");

  public static final IntProperty blue = new IntProperty(CustomLightMode.class, "blue");

  public static final IntProperty white = new IntProperty(CustomLightMode.class, "white");

  public static final IntProperty yellow = new IntProperty(CustomLightMode.class, "yellow");

  public static final IntProperty lightType = new IntProperty(CustomLightMode.class, "lightType");

  /**
   * Builds a new array on each call, in the same column order as the adapter's creation and insert
   * queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{mode,bright,red,green,blue,white,yellow,lightType};
  }

  /**
   * Lets a content provider turn a column name into its property through getProperty.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return CustomLightMode_Table.getProperty(name);
    }
  };

  public static BaseProperty getProperty(String columnName) {
    // Names are compared after quoting with backticks where needed, so "red" matches the "`red`"
    // case. A name not listed throws IllegalArgumentException rather than returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`mode`": {
        return mode;
      }
      case "`bright`": {
        return bright;
      }
      case "`red`": {
        return red;
      }
      case "`green`": {
        return green;
      }
      case "`blue`": {
        return blue;
      }
      case "`white`": {
        return white;
      }
      case "`yellow`": {
        return yellow;
      }
      case "`lightType`": {
        return lightType;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
