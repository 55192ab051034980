package com.evlezo.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A lamp known to the app (table DeviceInfo, key address). name is the name the user gave it,
 * deviceName the name the lamp reports; groupId 0 means no group.
 */
public class DeviceInfo extends BaseModel {
    private String address;
    private String name;
    private String deviceName;
    private long groupId;

    public DeviceInfo() {
    }

    public DeviceInfo(String address, String name, String deviceName) {
        this.address = address;
        this.name = name;
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
