/*
 * Runs the Bluetooth SPP helper against a simulated lamp and checks the periodic frames it writes:
 * time frames (command 0x45) and version frames (command 0x31), told apart by the command byte at
 * index 2. Simulated time moves on the main looper, mixed with short real sleeps while waiting on
 * connection state. One test covers three phases in order: frames reach a connected lamp, they
 * reach it again once its stream closes and a fresh lamp is in reach, and none arrive after a
 * disconnect the user asked for.
 */
package com.evlezo.bluetooth;

import android.os.Looper;

import com.evlezo.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.List;

import evdenix.me.base.component.AppApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SppSyncTest {

    private final BluetoothHelper btHelper = AppApplication.getBtHelper(RuntimeEnvironment.getApplication());

    @Test
    public void timeAndVersionFlowToAConnectedLampAgainAfterADropAndStopAfterDisconnect() throws Exception {
        Lamp lamp = Lamp.connected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        List<byte[]> frames = lamp.frames();
        // Ten simulated seconds must yield at least two time frames and four version frames.
        assertTrue(count(frames, 0x45) >= 2);
        assertTrue(count(frames, 0x31) >= 4);
        // version 1.0 of the manifest
        for (byte[] frame : frames) {
            if (frame[2] == 0x31) {
                assertEquals(1, frame[5]);
                assertEquals(0, frame[6]);
            }
        }

        // the lamp drops and comes back on a fresh socket: the helper connects it again
        shadowOf(lamp.socket).getInputStreamFeeder().close();
        lamp = dropped();
        // Up to 300 passes, each a 10 ms real sleep plus 100 ms of looper time, ending as soon as
        // the helper reports the lamp connected again.
        for (int i = 0; i < 300 && !btHelper.isConnected(Lamp.MAC); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(count(lamp.frames(), 0x45) >= 1);

        // a disconnect the user asked for stays
        btHelper.disConnect(Lamp.MAC);
        lamp = dropped();
        // About 30 seconds of looper time in all, room for a reconnect if one were attempted; the
        // new lamp must still see no frames.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(btHelper.isConnected(Lamp.MAC));
        assertEquals(0, lamp.frames().size());
    }

    /** Waits for the helper to see the link go, then puts the lamp back in reach. */
    private Lamp dropped() throws Exception {
        // Polls up to 500 times with a looper idle between, so the helper can notice the closed
        // link before the device shadows are reset.
        for (int i = 0; i < 500 && btHelper.isConnected(Lamp.MAC); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(btHelper.isConnected(Lamp.MAC));
        ShadowBluetoothDevice.reset();
        return Lamp.nearby();
    }

    /**
     * Compares a signed byte with an int, which matches here because 0x45 and 0x31 are both below
     * 0x80.
     */
    private static int count(List<byte[]> frames, int cmd) {
        int n = 0;
        for (byte[] frame : frames) {
            if (frame[2] == cmd) {
                n++;
            }
        }
        return n;
    }
}
