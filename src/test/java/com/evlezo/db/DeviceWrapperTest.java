package com.evlezo.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceWrapperTest {

    private static final String MAC = "AA:00:00:00:00:01";

    @Test
    public void displayNamePrefersTheUsersNameThenTheScannedOneThenTheStoredOne() {
        DeviceInfo named = new DeviceInfo(MAC, "Desk", "LED Bulb Speaker");
        DeviceInfo unnamed = new DeviceInfo(MAC, "", "Lamp X");
        // offline: the user's name, else the stored lamp name; a scanned name is not used
        assertEquals("Desk", new DeviceWrapper(false, MAC, "Scan", named).getDisplayName());
        assertEquals("Lamp X", new DeviceWrapper(false, MAC, "Scan", unnamed).getDisplayName());
        // online: the user's name, else the scanned name, else the stored lamp name
        assertEquals("Desk", new DeviceWrapper(true, MAC, "Scan", named).getDisplayName());
        assertEquals("Scan", new DeviceWrapper(true, MAC, "Scan", unnamed).getDisplayName());
        assertEquals("Lamp X", new DeviceWrapper(true, MAC, null, unnamed).getDisplayName());
        // the lamps' advertised name is shown short, whichever source it came from
        assertEquals("LED Bulb", new DeviceWrapper(true, MAC, "LED Bulb Speaker", null).getDisplayName());
        assertEquals("LED Bulb", new DeviceWrapper(false, MAC, null, new DeviceInfo(MAC, null, "LED Bulb Speaker")).getDisplayName());
    }
}
