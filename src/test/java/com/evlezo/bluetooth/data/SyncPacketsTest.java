package com.evlezo.bluetooth.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The packets the SPP helper sends a connected lamp every few seconds: the time and the app's version. */
@RunWith(RobolectricTestRunner.class)
public class SyncPacketsTest {

    @Test
    public void timePacketCarriesTheCalendarFields() {
        Calendar at = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        at.clear();
        at.set(2017, Calendar.MARCH, 5, 14, 7, 9);
        TimeData data = new TimeData();
        data.setCalendar(at);
        // year's low byte, month from 1, 24-hour clock, zone offset 0; checksum 0x45+0xe1+3+5+14+7+9
        assertArrayEquals(new byte[]{0x51, 0x08, 0x45, (byte) 0xe1, 3, 5, 14, 7, 9, 0, 0x4c, 0x52},
                data.getPackageData());
    }

    @Test
    public void timePacketCarriesTheZoneInHours() {
        TimeData data = new TimeData();
        data.setCalendar(new GregorianCalendar(TimeZone.getTimeZone("GMT+08:00")));
        assertEquals(8, data.getPackageData()[9]);
        data.setCalendar(new GregorianCalendar(TimeZone.getTimeZone("GMT-05:00")));
        assertEquals(-5, data.getPackageData()[9]);
    }

    @Test
    public void versionPacketCarriesOsAppAndVersion() {
        AppVersionData data = new AppVersionData();
        data.setVersionMajor(2);
        data.setVersionMinor(3);
        byte[] frame = data.getPackageData();
        assertEquals(0x51, frame[0]);
        // command, os 1, app 0, 2.3, extend 0xff, then the checksum of those
        assertArrayEquals(new byte[]{0x31, 1, 0, 2, 3, (byte) 0xff, 0x36}, Arrays.copyOfRange(frame, 2, 9));
        assertEquals(10, frame.length);
        assertEquals(0x52, frame[9]);
    }

    @Test
    public void alarmPacketCarriesTimeWeekdaysAndModes() {
        AlarmOnData data = new AlarmOnData();
        data.setHour(7);
        data.setMin(30);
        data.setOnMonday(true);
        data.setOnFriday(true);
        data.setReapeat(true);
        data.setLightMode(AlarmOnData.LightMode.BLUE);
        data.setSoundMode(AlarmOnData.SoundMode.MUSIC);
        // Monday, Friday and repeat give 0x45; the checksum 0x83+7+30+0x45+3+16 wraps to 0
        assertArrayEquals(new byte[]{0x51, 0x07, (byte) 0x83, 0, 7, 30, 0x45, 3, 16, 0, 0x52},
                data.getPackageData());
    }
}
