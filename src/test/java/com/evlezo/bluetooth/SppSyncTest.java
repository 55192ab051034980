package com.evlezo.bluetooth;

import android.os.Looper;

import com.evlezo.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import evdenix.me.base.component.AppApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SppSyncTest {

    @Test
    public void timeAndVersionFlowToAConnectedLampAndStopAfterDisconnect() throws Exception {
        Lamp lamp = Lamp.connected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        List<byte[]> frames = lamp.frames();
        assertTrue(count(frames, 0x45) >= 2);
        assertTrue(count(frames, 0x31) >= 4);

        BluetoothHelper btHelper = AppApplication.getBtHelper(RuntimeEnvironment.getApplication());
        btHelper.disConnect(Lamp.MAC);
        for (int i = 0; i < 100 && btHelper.isConnected(Lamp.MAC); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(btHelper.isConnected(Lamp.MAC));
        lamp.frames();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, lamp.frames().size());
    }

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
