/*
 * Drives the app's BLE connection code against Robolectric's GATT shadows with fake lamps. connect
 * asks the BluetoothClient to connect, and offer builds the lamp's service on the device's newest
 * shadow GATT link and completes that link. offer then wraps the client's gatt callback in a
 * Recorder, so each later characteristic write lands in a list as a "uuid [bytes]" string. The
 * tests assert on those strings: which characteristic got which payload and in what order, and,
 * through count, how many frames of a command went out over simulated time. Work queued on the
 * main looper only runs when a test idles it, so each assertion sits after the idle it depends on.
 */
package com.evlezo.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import evdenix.me.base.component.AppApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A BLE lamp behind Robolectric's GATT shadows, connected the way the search screen's BLE path
 * does it: BluetoothClient.connect, then BleHelper.addConnection with the service type found.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {

    private static final String MAC1 = "AA:BB:CC:DD:EE:31";
    private static final String MAC2 = "AA:BB:CC:DD:EE:32";
    /**
     * The standard Client Characteristic Configuration descriptor; its value shows whether the
     * helper enabled notifications.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothHelper btHelper = AppApplication.getBtHelper(app);

    @Test
    public void subscribesAndWritesToTheLampsServiceWithAuthFirstOnTheSecond() throws Exception {
        List<String> one = new ArrayList<>();
        List<String> two = new ArrayList<>();
        BluetoothGattDescriptor notify1 = connect(MAC1, one, BluetoothHelper.UUID_SERVICE,
                BluetoothHelper.UUID_NOTIFY, BluetoothHelper.UUID_WRITE);
        // Only the second lamp offers UUID_AUTH as an extra writable characteristic, and this test
        // expects that lamp to get the auth bytes before anything else.
        BluetoothGattDescriptor notify2 = connect(MAC2, two, BluetoothHelper.UUID_SERVICE2,
                BluetoothHelper.UUID_NOTIFY2, BluetoothHelper.UUID_WRITE2, BluetoothHelper.UUID_AUTH);
        btHelper.getBleHelper().addConnection(MAC1, 1);
        btHelper.getBleHelper().addConnection(MAC2, 2);
        // The CCC descriptors are plain objects, so their values show what addConnection wrote to
        // each lamp.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify1.getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify2.getValue());
        assertTrue(btHelper.isConnected(MAC1) && btHelper.isConnected(MAC2));

        byte[] payload = AppApplication.getLightData(app).getPackageData();
        btHelper.sendData(payload);
        // List equality: an extra write to the first lamp before idling fails the test.
        assertEquals(Arrays.asList(write(BluetoothHelper.UUID_WRITE, payload)), one);
        // the payload waits for the auth write to complete
        assertEquals(Arrays.asList(write(BluetoothHelper.UUID_AUTH, BluetoothHelper.AUTH_BYTES)), two);
        // Idling runs the queued work, after which the payload must also reach UUID_WRITE2;
        // contains checks presence, not position.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(two.contains(write(BluetoothHelper.UUID_WRITE2, payload)));
    }

    @Test
    public void timeAndVersionFlowWhileConnectedAgainAfterADropAndStopAfterDisconnect() throws Exception {
        List<String> writes = new ArrayList<>();
        connect(MAC1, writes, BluetoothHelper.UUID_SERVICE, BluetoothHelper.UUID_NOTIFY, BluetoothHelper.UUID_WRITE);
        btHelper.getBleHelper().addConnection(MAC1, 1);

        // Ten seconds of simulated main-looper time, in which at least two 0x45 frames and four
        // 0x31 frames are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(count(writes, 0x45) >= 2);
        // Arrays.toString prints signed decimal, so command 0x31 appears as 49 in the string check
        // below.
        assertTrue(count(writes, 0x31) >= 4);
        // version 1.0 of the manifest: command 0x31, os 1, app 0, major 1, minor 0
        assertTrue(writes.toString().contains(", 49, 1, 0, 1, 0, "));

        // the link drops: the helper connects again and the sync resumes
        BluetoothDevice lamp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC1);
        // getBluetoothGatts lists each link the device has opened; index 0 is the first one,
        // dropped here.
        shadowOf(shadowOf(lamp).getBluetoothGatts().get(0)).notifyDisconnection(MAC1);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that only writes made after the reconnect are counted.
        writes.clear();
        // offer, not connect: no new client connect call is made, so the second GATT link has to
        // come from the helper's own reconnect, and offer picks the newest link.
        offer(MAC1, writes, BluetoothHelper.UUID_SERVICE, BluetoothHelper.UUID_NOTIFY, BluetoothHelper.UUID_WRITE);
        assertTrue(btHelper.isConnected(MAC1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(count(writes, 0x45) >= 1);

        // a disconnect the user asked for stays
        btHelper.disConnect(MAC1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(btHelper.isConnected(MAC1));
        writes.clear();
        // Thirty seconds with no recorded write shows the time and version sync stopped after
        // disConnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, writes.size());
        // Two links in all, the first and the reconnect; none opened after the user's disconnect.
        assertEquals(2, shadowOf(lamp).getBluetoothGatts().size());
    }

    /**
     * Connects a lamp offering one service; returns the notify characteristic's CCC descriptor.
     * Every later characteristic write is recorded in writes.
     */
    private BluetoothGattDescriptor connect(String mac, List<String> writes, UUID service, UUID notify, UUID... chars) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Starts at 1, not REQUEST_SUCCESS, so the check below fails if onResponse never ran.
        final int[] code = {1};
        AppApplication.getBluetoothClient(app).connect(mac, new BleConnectOptions.Builder().build(), new BleConnectResponse() {
            @Override
            public void onResponse(int c, BleGattProfile data) {
                code[0] = c;
            }
        });
        // offer idles the main looper, which is what lets the connect response arrive before the
        // check.
        BluetoothGattDescriptor ccc = offer(mac, writes, service, notify, chars);
        assertEquals(Constants.REQUEST_SUCCESS, code[0]);
        return ccc;
    }

    /** The lamp offers the service on its latest GATT link and takes the connection. */
    private BluetoothGattDescriptor offer(String mac, List<String> writes, UUID service, UUID notify, UUID... chars) {
        BluetoothGattService svc = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE);
        n.addDescriptor(ccc);
        svc.addCharacteristic(n);
        for (UUID uuid : chars) {
            svc.addCharacteristic(new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        // The newest link is taken so that a reconnect's GATT, not the dropped one, gets the
        // service.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(svc);
        shadowOf(gatt).allowCharacteristicNotification(n);
        // The connection is signalled only after the service and notification are set up, so the
        // client finds them when it discovers services.
        shadowOf(gatt).notifyConnection(mac);
        shadowOf(Looper.getMainLooper()).idle();
        // The Recorder is installed after the connection settles, so only characteristic writes
        // from here on are recorded.
        shadowOf(gatt).setGattCallback(new Recorder(shadowOf(gatt).getGattCallback(), writes));
        return ccc;
    }

    private static String write(UUID uuid, byte[] value) {
        // Format shared by the expected values and the recorded ones, e.g. "uuid [81, 8, 69,
        // ...]".
        return uuid + " " + Arrays.toString(value);
    }

    /** How many frames of the given command went to UUID_WRITE. */
    private static int count(List<String> writes, int cmd) {
        int n = 0;
        for (String w : writes) {
            // A frame counts if it went to UUID_WRITE, starts with 81 (0x51), has any length byte
            // and then the command in decimal, so 0x45 is matched as 69; writes to UUID_WRITE2 are
            // not counted.
            n += w.matches(BluetoothHelper.UUID_WRITE + " \\[81, \\d+, " + cmd + ", .*") ? 1 : 0;
        }
        return n;
    }

    /** Hands every callback on to the client's own, noting each characteristic write. */
    private static final class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback target;
        private final List<String> writes;

        Recorder(BluetoothGattCallback target, List<String> writes) {
            this.target = target;
            this.writes = writes;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Passed on so the client sees the drop that the second test triggers.
            target.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            // Recorded before forwarding, so the entry exists when the client reacts to the
            // completed write.
            writes.add(write(ch.getUuid(), ch.getValue()));
            target.onCharacteristicWrite(gatt, ch, status);
        }
    }
}
