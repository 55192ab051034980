/*
 * Static helpers that run DBFlow queries for devices, device groups and custom light modes; each
 * call goes directly to the database.
 */
package com.evlezo.db;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import evdenix.me.base.utils.ContentUtil;

public class DAO {
    public static String queryDeviceName(String address) {
        // Only the name column is selected, so just that field of the returned DeviceInfo is
        // loaded; an address with no row yields null.
        DeviceInfo info = SQLite.select(DeviceInfo_Table.name)
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.address.eq(address))
                .querySingle();

        return info == null ? null : info.getName();
    }

    public static DeviceInfo queryDeviceInfo(String address) {
        return SQLite.select()
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.address.eq(address))
                .querySingle();
    }

    public static List<DeviceGroup> queryAllGroup() {
        return SQLite.select()
                .from(DeviceGroup.class)
                .queryList();
    }

    public static List<DeviceInfo> queryAllDeviceNotGrouped() {
        // Devices whose groupId is 0 are the ones counted as belonging to no group.
        return SQLite.select()
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.groupId.eq(0L))
                .queryList();
    }

    public static List<DeviceInfo> queryDevicesByGroup(long groupId) {
        return SQLite.select()
                .from(DeviceInfo.class)
                .where(DeviceInfo_Table.groupId.eq(groupId))
                .queryList();
    }

    public static CustomLightMode queryCustomMode(int mode) {
        return SQLite.select()
                .from(CustomLightMode.class)
                .where(CustomLightMode_Table.mode.eq(mode))
                .querySingle();
    }

    /**
     * Loads the device by address or creates one for it. It changes the name only when
     * ContentUtil.isEmpty reports deviceName as not empty, then saves, which inserts a new row or
     * updates the existing one.
     */
    public static void updateConnectedDeviceInfo(String address, String deviceName) {
        DeviceInfo info = queryDeviceInfo(address);
        if (info == null) {
            info = new DeviceInfo(address, null, deviceName);
        }

        if (!ContentUtil.isEmpty(deviceName)) {
            info.setDeviceName(deviceName);
        }

        info.save();
    }

    public static void clearDeviceInfo() {
        // Deletes every row of the table, with no condition.
        SQLite.delete(DeviceInfo.class).execute();
    }

    public static void clearCustomMode() {
        SQLite.delete(CustomLightMode.class).execute();
    }

    public static CustomLightMode queryByMode(int mode) {
        return SQLite.select().from(CustomLightMode.class).where(CustomLightMode_Table.mode.eq(mode)).querySingle();
    }
}
