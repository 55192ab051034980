/*
 * Checks the countdown-off package bytes for two minute values.
 */
package com.evlezo.bluetooth.data;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class CountdownOffDataTest {

    @Test
    public void minutesGoBigEndianUnderTheChecksum() {
        CountdownOffData data = new CountdownOffData();
        data.setCountDownMin(300);
        // 300 is 0x012c, sent high byte first; checksum 0x82 + 0x01 + 0x2c = 0xaf.
        assertArrayEquals(new byte[]{0x51, 0x03, (byte) 0x82, 0x01, 0x2c, (byte) 0xaf, 0x52}, data.getPackageData());
        data.setCountDownMin(15);
        assertArrayEquals(new byte[]{0x51, 0x03, (byte) 0x82, 0x00, 0x0f, (byte) 0x91, 0x52}, data.getPackageData());
    }
}
