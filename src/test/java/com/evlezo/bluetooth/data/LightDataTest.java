/*
 * Checks how LightData builds the 0x28 light package and reads lamp reports back: which values the
 * light type lets out, report validation, unsigned white, stored custom modes and the
 * white-and-yellow split. Reports come from the report helper with a valid checksum, so each
 * broken case alters one field only.
 */
package com.evlezo.bluetooth.data;

import com.evlezo.db.CustomLightMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Robolectric for the stored custom modes that setLightMode reads. */
@RunWith(RobolectricTestRunner.class)
public class LightDataTest {

    @Test
    public void packageCarriesTheValuesTheTypeAllowsAndTheirChecksum() {
        // A fresh object is in white light; its checksum is 0x28 + 0x7f + 0x7f + 0x80 + 100 = 522,
        // low byte 0x0a.
        LightData data = new LightData();
        // white light: RGB go out as 0, white and yellow 127, mode 0, speed 0x80, bright 100
        assertArrayEquals(bytes(0x51, 0x09, 0x28, 0, 0, 0, 0x7f, 0x7f, 0x00, 0x80, 100, 0x0a, 0x52), data.getPackageData());

        // Type 1 is colour light; data value 1 is green, and red keeps its default of -1, sent as
        // 0xff.
        data.setLightType(1);
        data.setDataValue(1, (byte) 0x40);
        // Sound mode 3 goes out as 0x30; the checksum becomes 635, low byte 0x7b.
        data.setSoundMode(3);
        // colour light: RGB out, white and yellow 0, sound mode in the high nibble
        assertArrayEquals(bytes(0x51, 0x09, 0x28, 0xff, 0x40, 0, 0, 0, 0x30, 0x80, 100, 0x7b, 0x52), data.getPackageData());

        // Off zeroes all five colour values but keeps mode, speed and brightness; the checksum
        // drops to 316, 0x3c.
        data.setOn(false);
        assertArrayEquals(bytes(0x51, 0x09, 0x28, 0, 0, 0, 0, 0, 0x30, 0x80, 100, 0x3c, 0x52), data.getPackageData());
    }

    @Test
    public void lampReportIsTakenOnlyWhenWholeAndChecked() {
        LightData data = new LightData();
        // Byte 0x23 splits into light mode 3 (low nibble) and sound mode 2 (high nibble); 60 is
        // the brightness.
        byte[] report = report(10, 20, 30, 40, 50, 0x23, 5, 60);
        data.setDataFromCharateristic(report);
        assertEquals(10, data.getRed());
        assertEquals(30, data.getBlue());
        assertEquals(40, data.getWhite());
        assertEquals(50, data.getYellow());
        assertEquals(3, data.getLightMode());
        assertEquals(2, data.getSoundMode());
        assertEquals(60, (byte) data.getBright());
        // white + yellow = 90 of 255
        assertEquals(35, data.getWyBright());

        // Five frames, each wrong in one way: one byte short, wrong length, wrong command, wrong
        // end byte, checksum off by one.
        byte[][] broken = {
                Arrays.copyOf(report, 12),
                report.clone(), report.clone(), report.clone(), report.clone()};
        broken[1][1] = 0x08;      // length nibble
        broken[2][2] = 0x29;      // command
        broken[3][12] = 0x53;     // end byte
        broken[4][11]++;          // checksum
        // A rejected frame must leave every default: red -1, white 127, brightness 100.
        for (byte[] frame : broken) {
            LightData fresh = new LightData();
            fresh.setDataFromCharateristic(frame);
            assertEquals(-1, fresh.getRed());
            assertEquals(127, fresh.getWhite());
            assertEquals(100, (byte) fresh.getBright());
        }

        // zero RGB leaves the colours; zero white + yellow leaves those two
        LightData noColour = new LightData();
        noColour.setDataFromCharateristic(report(0, 0, 0, 20, 30, 0, 5, 10));
        assertEquals(-1, noColour.getRed());
        LightData noWhite = new LightData();
        noWhite.setDataFromCharateristic(report(10, 20, 30, 0, 0, 0, 5, 10));
        assertEquals(20, noWhite.getGreen());
        assertEquals(127, noWhite.getWhite());
        assertEquals(127, noWhite.getYellow());
    }

    @Test
    public void reportWithoutColourStillUpdatesWhiteYellowAndModes() {
        LightData data = new LightData();
        data.setDataFromCharateristic(report(0, 0, 0, 20, 30, 0x23, 5, 60));
        assertEquals(-1, data.getRed());
        assertEquals(20, data.getWhite());
        assertEquals(30, data.getYellow());
        assertEquals(3, data.getLightMode());
        assertEquals(60, (byte) data.getBright());
        // 0xff + 0x01 is a colour, not zero
        data.setDataFromCharateristic(report(1, 0xff, 0, 20, 30, 0, 5, 60));
        assertEquals(0xff, data.getGreen() & 0xff);
    }

    @Test
    public void whiteAbove127CountsUnsigned() {
        LightData data = new LightData();
        // White 150 is -106 as a signed byte; read unsigned, white and yellow total 200.
        data.setDataFromCharateristic(report(10, 20, 30, 150, 50, 0, 5, 60));
        // 50 of 200 is yellow; 200 of 255 is 78 %
        assertEquals(0.25, data.getYellowPercent(), 0.001);
        assertEquals(78, data.getWyBright());
        // Mode 15 makes the package carry white and yellow doubled: 300 capped to 255, and 100.
        data.setLightMode(15);
        // doubled and capped at 255
        assertEquals(0xff, data.getUserData()[3] & 0xff);
        assertEquals(100, data.getUserData()[4]);
        // more than 255 in all counts as full
        data.setDataValue(4, (byte) 200);
        assertEquals(100, data.getWyBright());
    }

    @Test
    public void flagsOfAReportGoBackOutInTheHighNibble() {
        LightData data = new LightData();
        byte[] report = report(10, 20, 30, 40, 50, 0, 5, 60);
        // 0xc9 keeps length 9 in the low nibble and sets flags in the high one; the checksum
        // starts at the command byte, so the report stays valid.
        report[1] = (byte) 0xc9;
        data.setDataFromCharateristic(report);
        assertEquals((byte) 0xc9, data.getPackageData()[1]);
    }

    @Test
    public void lightModeTakesAStoredCustomModeAndSendsIt14() {
        LightData data = new LightData();
        // With no stored custom mode 9, the package carries mode 9 and white keeps 127.
        data.setLightMode(9);
        assertEquals(9, data.getUserData()[5]);
        assertEquals(0x7f, data.getUserData()[3]);

        CustomLightMode saved = new CustomLightMode();
        saved.setMode(9);
        saved.setRed(1);
        saved.setGreen(2);
        saved.setBlue(3);
        saved.setWhite(4);
        saved.setYellow(5);
        saved.setBright(50);
        saved.setLightType(1);
        saved.save();
        // Once a custom mode 9 is stored, its values replace the current ones and the package
        // shows mode 14; the stored type is colour, so white and yellow go out as 0 though they
        // are kept as 4 and 5.
        data.setLightMode(9);
        assertArrayEquals(bytes(1, 2, 3, 0, 0, 14, 0x80, 50), data.getUserData());
        assertEquals(4, data.getWhite());
        assertEquals(5, data.getYellow());

        data.setLightMode(0);
        assertEquals(0, data.getUserData()[5]);
    }

    @Test
    public void yellowShareAndWhiteYellowBrightnessSplit255() {
        LightData data = new LightData();
        // A quarter of 255 rounds to 64 yellow, leaving 191 white.
        data.setYellowPercent(0.25);
        assertEquals(191, data.getWhite() & 0xff);
        assertEquals(64, data.getYellow());
        // 50 % of 255 gives 128 in all, a quarter of it 32 yellow.
        data.setWyBright((byte) 50);
        assertEquals(96, data.getWhite());
        assertEquals(32, data.getYellow());
        // The 128 total stays and all of it goes to yellow.
        data.setYellowPercent(1);
        assertEquals(0, data.getWhite());
        assertEquals(128, data.getYellow() & 0xff);
    }

    /** A lamp report: 0x51, 0x09, 0x28, the eight values, the checksum from 0x28 on, 0x52. */
    private static byte[] report(int... values) {
        byte[] frame = new byte[13];
        frame[0] = 0x51;
        frame[1] = 0x09;
        frame[2] = 0x28;
        int sum = 0x28;
        for (int i = 0; i < 8; i++) {
            frame[3 + i] = (byte) values[i];
            sum += values[i];
        }
        // Only the low byte is kept: the first report sums 40 + 250 = 290, stored as 34 (0x22).
        frame[11] = (byte) sum;
        frame[12] = 0x52;
        return frame;
    }

    /**
     * Lets test bytes be written as ints, so values above 0x7f need no cast.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
