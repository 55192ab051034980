/*
 * Checks the device and group queries against a Robolectric-backed database, and how a new
 * connection updates a lamp's stored record. Group id 0 marks an ungrouped device, and query
 * results are compared in the order saved.
 */
package com.evlezo.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {

    @Test
    public void queriesSplitDevicesByGroupAndFindNamesByAddress() {
        DeviceGroup kitchen = group("Kitchen");
        DeviceGroup hall = group("Hall");
        device("AA:00:00:00:00:01", "Desk", 0);
        device("AA:00:00:00:00:02", "Oven", kitchen.getId());
        device("AA:00:00:00:00:03", null, 0);
        device("AA:00:00:00:00:04", "Sink", kitchen.getId());
        device("AA:00:00:00:00:05", "Door", hall.getId());

        // Ungrouped results include the device with a null name.
        assertEquals(Arrays.asList("AA:00:00:00:00:01", "AA:00:00:00:00:03"), addresses(DAO.queryAllDeviceNotGrouped()));
        assertEquals(Arrays.asList("AA:00:00:00:00:02", "AA:00:00:00:00:04"), addresses(DAO.queryDevicesByGroup(kitchen.getId())));
        assertEquals(Arrays.asList("AA:00:00:00:00:05"), addresses(DAO.queryDevicesByGroup(hall.getId())));
        assertEquals(2, DAO.queryAllGroup().size());
        // This returns the name given when saving, so device 03, saved with null, gives null
        // though its lamp name is set.
        assertEquals("Oven", DAO.queryDeviceName("AA:00:00:00:00:02"));
        assertNull(DAO.queryDeviceName("AA:00:00:00:00:03"));
        assertNull(DAO.queryDeviceName("AA:00:00:00:00:09"));
        // An unknown address gives null rather than an empty record.
        assertNull(DAO.queryDeviceInfo("AA:00:00:00:00:09"));
    }

    @Test
    public void aConnectionRecordsTheLampsNameWithoutLosingTheUsersOrItsGroup() {
        String mac = "AA:00:00:00:00:01";
        // A first connection creates the record: device name set, user name null, group 0.
        DAO.updateConnectedDeviceInfo(mac, "LED Bulb Speaker");
        DeviceInfo info = DAO.queryDeviceInfo(mac);
        assertEquals("LED Bulb Speaker", info.getDeviceName());
        assertNull(info.getName());
        assertEquals(0, info.getGroupId());

        info.setName("Desk");
        info.setGroupId(7);
        info.save();
        // Empty and null names leave the recorded device name as it was.
        DAO.updateConnectedDeviceInfo(mac, "");
        DAO.updateConnectedDeviceInfo(mac, null);
        assertEquals("LED Bulb Speaker", DAO.queryDeviceInfo(mac).getDeviceName());
        DAO.updateConnectedDeviceInfo(mac, "LED Bulb Speaker 2");
        info = DAO.queryDeviceInfo(mac);
        assertEquals("LED Bulb Speaker 2", info.getDeviceName());
        assertEquals("Desk", info.getName());
        assertEquals(7, info.getGroupId());
        // After three updates there is still exactly one record for this address, now in group 7.
        assertEquals(1, DAO.queryAllDeviceNotGrouped().size() + DAO.queryDevicesByGroup(7).size());
    }

    private static DeviceGroup group(String name) {
        DeviceGroup group = new DeviceGroup();
        group.setName(name);
        group.save();
        return group;
    }

    private static void device(String mac, String name, long groupId) {
        DeviceInfo info = new DeviceInfo(mac, name, "LED Bulb Speaker");
        info.setGroupId(groupId);
        info.save();
    }

    /**
     * Only addresses are compared, which keeps the list checks independent of names.
     */
    private static List<String> addresses(List<DeviceInfo> devices) {
        List<String> addresses = new ArrayList<>();
        for (DeviceInfo device : devices) {
            addresses.add(device.getAddress());
        }
        return addresses;
    }
}
