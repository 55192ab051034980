package com.evlezo.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A named group of lamps (table DeviceGroup, AUTOINCREMENT key id; 0 until inserted).
 */
public class DeviceGroup extends BaseModel {
    private long id;
    private String name;

    public DeviceGroup() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
