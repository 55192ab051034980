/*
 * Checks the shake package layout for each of the three types.
 */
package com.evlezo.bluetooth.data;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ShakeDataTest {

    @Test
    public void typeTravelsXoredWithByte5UnderItsChecksum() {
        ShakeData data = new ShakeData();
        for (int type = 0; type <= 2; type++) {
            data.setType(type);
            // Each type is packed 100 times, since the rule is only that byte 3 XOR byte 5 equals
            // it; the checksum is the low byte of bytes 2 to 5.
            for (int i = 0; i < 100; i++) {
                byte[] p = data.getPackageData();
                assertEquals(8, p.length);
                assertEquals(0x51, p[0]);
                assertEquals(4, p[1]);
                assertEquals(0x71, p[2]);
                assertEquals(type, p[3] ^ p[5]);
                assertEquals((byte) (p[2] + p[3] + p[4] + p[5]), p[6]);
                assertEquals(0x52, p[7]);
            }
        }
    }
}
