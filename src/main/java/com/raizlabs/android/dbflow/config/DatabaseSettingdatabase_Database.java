/*
 * Declares a DBFlow database named "database" at version 1 and tells the DatabaseHolder which
 * tables belong to it.
 */
package com.raizlabs.android.dbflow.config;

import com.evlezo.db.CustomLightMode;
import com.evlezo.db.CustomLightMode_Adapter;
import com.evlezo.db.DatabaseSetting;
import com.evlezo.db.DeviceGroup;
import com.evlezo.db.DeviceGroup_Adapter;
import com.evlezo.db.DeviceInfo;
import com.evlezo.db.DeviceInfo_Adapter;

public final class DatabaseSettingdatabase_Database extends DatabaseDefinition {
  /**
   * Registers CustomLightMode, DeviceInfo and DeviceGroup with the holder. For each one it adds
   * the model class, maps its table name to the class and creates its adapter with the same holder
   * and this definition.
   */
  public DatabaseSettingdatabase_Database(DatabaseHolder holder) {
    super();
    holder.putDatabaseForTable(CustomLightMode.class, this);
    holder.putDatabaseForTable(DeviceInfo.class, this);
    holder.putDatabaseForTable(DeviceGroup.class, this);

    models.add(CustomLightMode.class);
    modelTableNames.put("CustomLightMode", CustomLightMode.class);
    modelAdapters.put(CustomLightMode.class, new CustomLightMode_Adapter(holder, this));

    models.add(DeviceInfo.class);
    modelTableNames.put("DeviceInfo", DeviceInfo.class);
    modelAdapters.put(DeviceInfo.class, new DeviceInfo_Adapter(holder, this));

    models.add(DeviceGroup.class);
    modelTableNames.put("DeviceGroup", DeviceGroup.class);
    modelAdapters.put(DeviceGroup.class, new DeviceGroup_Adapter(holder, this));
  }

  @Override
  public final Class getAssociatedDatabaseClassFile() {
    // Links this definition to the DatabaseSetting class.
    return DatabaseSetting.class;
  }

  /**
   * Foreign keys, consistency checks and backup are all off, and the database is not held in
   * memory.
   */
  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    return 1;
  }

  @Override
  public final String getDatabaseName() {
    return "database";
  }
}
