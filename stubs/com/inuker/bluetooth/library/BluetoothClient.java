// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library).
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Search, and one GATT link per address. Call it on the main thread: every response and
 * listener is called there, GATT callbacks being handed over to it first.
 */
public class BluetoothClient {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private Search search;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new search cancels the running one.
     */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        search = new Search(request.getTasks(), response);
        response.onSearchStarted();
        search.run();
    }

    public void stopSearch() {
        Search s = search;
        if (s != null) {
            search = null;
            s.endPhase();
            s.response.onSearchCanceled();
        }
    }

    /**
     * Runs the phases in order, each for its duration; run() is also the end of a phase.
     */
    private class Search implements Runnable {
        final List<SearchRequest.Task> tasks;
        final SearchResponse response;
        int index = -1;
        BroadcastReceiver receiver;
        BluetoothLeScanner scanner;
        ScanCallback scanCallback;

        Search(List<SearchRequest.Task> tasks, SearchResponse response) {
            this.tasks = tasks;
            this.response = response;
        }

        @Override
        public void run() {
            if (search != this) {
                return;
            }
            endPhase();
            index++;
            if (index < tasks.size()) {
                startPhase(tasks.get(index));
            } else {
                search = null;
                response.onSearchStopped();
            }
        }

        void startPhase(SearchRequest.Task task) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (task.classic) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null && search == Search.this) {
                            response.onDeviceFounded(new SearchResult(device, null));
                        }
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                adapter.startDiscovery();
            } else {
                // Null while Bluetooth is off: the phase then just waits out its time.
                scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            ScanRecord record = result.getScanRecord();
                            response.onDeviceFounded(new SearchResult(result.getDevice(),
                                    record != null ? record.getBytes() : new byte[0]));
                        }
                    };
                    scanner.startScan(scanCallback);
                }
            }
            handler.postDelayed(this, task.duration);
        }

        void endPhase() {
            handler.removeCallbacks(this);
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            }
            if (scanCallback != null) {
                scanner.stopScan(scanCallback);
                scanCallback = null;
            }
        }
    }

    /**
     * Answers at once with the profile if the link is already up; otherwise connects and
     * discovers services, each step within its timeout.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection c = connections.get(mac);
        if (c == null) {
            c = new Connection(mac);
            connections.put(mac, c);
        }
        if (c.profile != null) {
            response.onResponse(Constants.REQUEST_SUCCESS, c.profile);
            return;
        }
        if (c.connectResponse != null) {
            c.connectResponse.onResponse(Constants.REQUEST_FAILED, null);
        }
        c.connectResponse = response;
        c.options = options;
        handler.removeCallbacks(c.timeout);
        handler.postDelayed(c.timeout, options.getConnectTimeout());
        if (c.gatt == null) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            c.gatt = device.connectGatt(context, false, c);
        }
    }

    /**
     * A live link reports 32 once the stack says it is down; a link still being set up is
     * dropped at once and its connect answers failure.
     */
    public void disconnect(String mac) {
        Connection c = connections.get(mac);
        if (c == null || c.gatt == null) {
            return;
        }
        if (c.connected) {
            c.gatt.disconnect();
        } else {
            c.release();
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(mac, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    private void broadcastStatus(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            // A copy: listeners unregister themselves from here.
            for (BleConnectStatusListener listener : new ArrayList<>(list)) {
                listener.onConnectStatusChanged(mac, status);
            }
        }
    }

    /**
     * Turns notifications on, writing the CCC descriptor when the characteristic has one; changes
     * then reach response.onNotify.
     */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Connection c = connections.get(mac);
        BluetoothGattCharacteristic ch = c != null ? c.find(service, character) : null;
        int code = Constants.REQUEST_FAILED;
        if (ch != null && c.gatt.setCharacteristicNotification(ch, true)) {
            c.notifyResponses.put(key(service, character), response);
            BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                code = Constants.REQUEST_SUCCESS;
            } else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Success here only means the descriptor write was issued. BluetoothKit answers
                // only after onDescriptorWrite reports how the write ended, while this stub never
                // waits for it.
                code = c.gatt.writeDescriptor(descriptor) ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED;
            }
        }
        response.onResponse(code);
    }

    /**
     * The response comes with onCharacteristicWrite, or at once if the write can't be issued.
     */
    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        Connection c = connections.get(mac);
        BluetoothGattCharacteristic ch = c != null ? c.find(service, character) : null;
        if (ch == null) {
            response.onResponse(Constants.REQUEST_FAILED);
            return;
        }
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        ch.setValue(value);
        c.writeResponses.add(response);
        // Writes go straight to the gatt instead of through BluetoothKit's per-device request
        // queue. A write issued while another GATT operation is pending is refused by Android and
        // answers failure at once.
        if (!c.gatt.writeCharacteristic(ch)) {
            c.writeResponses.removeLast();
            response.onResponse(Constants.REQUEST_FAILED);
        }
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    /**
     * One address's GATT link. Callbacks from a gatt that is no longer this link's are ignored.
     */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        BluetoothGatt gatt;
        boolean connected;
        // Set once services are discovered; the link is then ready.
        BleGattProfile profile;
        BleConnectResponse connectResponse;
        BleConnectOptions options;
        final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
        // Writes complete in the order they were issued.
        final ArrayDeque<BleWriteResponse> writeResponses = new ArrayDeque<>();

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                release();
            }
        };

        Connection(String mac) {
            this.mac = mac;
        }

        BluetoothGattCharacteristic find(UUID service, UUID character) {
            if (profile == null) {
                return null;
            }
            BluetoothGattService s = gatt.getService(service);
            return s != null ? s.getCharacteristic(character) : null;
        }

        /**
         * Closes the gatt; a pending connect answers failure, and listeners hear 32 if the link
         * was up.
         */
        void release() {
            handler.removeCallbacks(timeout);
            boolean wasConnected = connected;
            if (gatt != null) {
                gatt.close();
            }
            gatt = null;
            connected = false;
            profile = null;
            notifyResponses.clear();
            writeResponses.clear();
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            if (response != null) {
                response.onResponse(Constants.REQUEST_FAILED, null);
            }
            if (wasConnected) {
                broadcastStatus(mac, Constants.STATUS_DISCONNECTED);
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        connected = true;
                        handler.removeCallbacks(timeout);
                        handler.postDelayed(timeout, options.getServiceDiscoverTimeout());
                        if (!g.discoverServices()) {
                            release();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        release();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || profile != null) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        release();
                        return;
                    }
                    handler.removeCallbacks(timeout);
                    List<BleGattService> services = new ArrayList<>();
                    for (BluetoothGattService s : g.getServices()) {
                        services.add(new BleGattService(s.getUuid()));
                    }
                    profile = new BleGattProfile(services);
                    BleConnectResponse response = connectResponse;
                    connectResponse = null;
                    if (response != null) {
                        response.onResponse(Constants.REQUEST_SUCCESS, profile);
                    }
                    broadcastStatus(mac, Constants.STATUS_CONNECTED);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic ch, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleWriteResponse response = g == gatt ? writeResponses.poll() : null;
                    if (response != null) {
                        response.onResponse(status == BluetoothGatt.GATT_SUCCESS
                                ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED);
                    }
                }
            });
        }

        // The two-argument form: newer systems still call it after the three-argument one.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic ch) {
            final UUID service = ch.getService().getUuid();
            final UUID character = ch.getUuid();
            byte[] current = ch.getValue();
            final byte[] value = current != null ? current.clone() : new byte[0];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyResponse response = g == gatt ? notifyResponses.get(key(service, character)) : null;
                    if (response != null) {
                        response.onNotify(service, character, value);
                    }
                }
            });
        }
    }
}
