package com.evlezo.bluetooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ScanRecordTest {

    @Test
    public void nameComesFromTheCompleteOrShortenedLocalName() {
        assertEquals("Lamp", name(new byte[]{0x02, 0x01, 0x06, 0x05, 0x09, 'L', 'a', 'm', 'p'}));
        assertEquals("La", name(new byte[]{0x02, 0x01, 0x06, 0x03, 0x08, 'L', 'a'}));
        // the complete name wins, before or after the shortened one
        assertEquals("Lamp", name(new byte[]{0x03, 0x08, 'L', 'a', 0x05, 0x09, 'L', 'a', 'm', 'p'}));
        assertEquals("Lamp", name(new byte[]{0x05, 0x09, 'L', 'a', 'm', 'p', 0x03, 0x08, 'L', 'a'}));
        // zero length ends the record; padding after it is ignored
        assertEquals("Lamp", name(new byte[]{0x05, 0x09, 'L', 'a', 'm', 'p', 0x00, 0x03, 0x08, 'X', 'Y'}));
    }

    @Test
    public void malformedRecordsGiveNoName() {
        assertNull(name(new byte[0]));
        assertNull(name(new byte[]{0x02, 0x01, 0x06}));
        assertNull(name(new byte[]{0x00, 0x05, 0x09, 'L', 'a', 'm', 'p'}));
        // a structure running past the end
        assertNull(name(new byte[]{0x09, 0x09, 'L', 'a', 'm', 'p'}));
        assertEquals("La", name(new byte[]{0x03, 0x08, 'L', 'a', 0x09, 0x09, 'L', 'a', 'm', 'p'}));
        // a length byte with nothing after it
        assertNull(name(new byte[]{0x02, 0x01, 0x06, 0x05}));
    }

    private static String name(byte[] record) {
        return ScanRecord.parseFromBytes(record).getDeviceName();
    }
}
