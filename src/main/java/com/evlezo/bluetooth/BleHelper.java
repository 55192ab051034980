/*
 * Tracks connected BLE devices by MAC address, wires a status listener and a notification handler
 * for each through BluetoothClient, and pushes time and app-version packets to every connected
 * device. addConnection records a device and its type (1 or 2), and sendData later uses that type
 * to pick the service and characteristics. changeListener observes the connections list: it starts
 * the two main-thread sync loops when the first device arrives and cancels them when the last one
 * leaves. An unrequested disconnect releases the device's entries, sends a local broadcast and
 * schedules ReconnectTask attempts, while disconnect() marks the address so that its drop is not
 * retried.
 */
package com.evlezo.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.evlezo.bluetooth.data.AppVersionData;
import com.evlezo.bluetooth.data.TimeData;
import com.evlezo.component.delegate.DefaultOnListChangedCallback;
import com.evlezo.component.preferences.AppPreferences_;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import evdenix.me.base.component.AppApplication;

/**
 * <p>
 * BLE帮助类
 */

public class BleHelper {
    private static final String TAG = "BLEHelper4";
    private Context context;
    private BluetoothClient client;
    private AppPreferences_ pref;
    private LocalBroadcastManager localBCM;
    /**
     * Bound to the main looper, so reconnect attempts and both sync loops run on the main thread,
     * and stop() clears every pending one of them.
     */
    private Handler handler;

    //已连接设备的Mac地址集合
    private ObservableArrayList<String> connections = new ObservableArrayList<>();
    /**
     * Status listener per MAC, kept so that releaseConnectionResources can unregister the same
     * instance that addConnection registered.
     */
    private ArrayMap<String, BleConnectStatusListener> listeners = new ArrayMap<>();
    /**
     * Notification handler per MAC, stored by addConnection and dropped again in
     * releaseConnectionResources.
     */
    private ArrayMap<String, BleNotifyResponse> notifiers = new ArrayMap<>();
    //每个设备的连接类型(1或2)，发送数据时据此选择服务与特征
    private ArrayMap<String, Integer> types = new ArrayMap<>();

    /**
     * True while the time and version loops are scheduled, so changeListener starts them only on
     * the change from empty to non-empty and cancels them only on the reverse change.
     */
    private boolean startedSync = false;

    //在用户干预下，主动从BLE设备断连的地址集合
    private ArrayList<String> userDisConnectList = new ArrayList<>();

    /**
     * changeListener is attached before any address can be added, so the very first addConnection
     * already starts the sync loops.
     */
    public BleHelper(Context context) {
        this.context = context;
        client = AppApplication.getBluetoothClient(context);
        localBCM = LocalBroadcastManager.getInstance(context);
        pref = new AppPreferences_(context);
        handler = new Handler(Looper.getMainLooper());

        connections.addOnListChangedCallback(changeListener);
    }

    /**
     * Removing every pending handler callback first stops any scheduled ReconnectTask runs and
     * both sync loops. disconnectAll then marks each address as user-requested, so the disconnect
     * events that follow do not schedule new reconnects.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        disconnectAll();
    }

    public ObservableArrayList<String> getConnections() {
        return connections;
    }

    /**
     * Returns the cached listener for this MAC, or builds a new one without storing it, because
     * addConnection does the storing. On a disconnected status the reconnect is posted to the
     * handler, so it starts only after releaseConnectionResources and the broadcast below have
     * run.
     */
    public BleConnectStatusListener getListener(String macAddress) {
        BleConnectStatusListener listener = listeners.get(macAddress);
        if (listener == null) {
            listener = new BleConnectStatusListener() {
                @Override
                public void onConnectStatusChanged(final String mac, int status) {
                    if (status == Constants.STATUS_CONNECTED) {
                        //已连接
                        Log.i(TAG, "client Connected: " + mac);
                    } else if (status == Constants.STATUS_DISCONNECTED) {
                        //已断开
                        Log.i(TAG, "client Disconnected: " + mac);
                        // A drop the user didn't ask for starts reconnecting.
                        if (userDisConnectList.contains(mac)) {
                            // Consumes the mark that disconnect() left, so a later unrequested
                            // drop of the same address is retried again.
                            userDisConnectList.remove(mac);
                        } else {
                            // The first attempt, with retryTime 0, runs on the next turn of the
                            // main loop.
                            handler.post(new ReconnectTask(mac, 0));
                        }

                        releaseConnectionResources(mac);

                        //发出APP蓝牙连接已断开的广播
                        localBCM.sendBroadcast(
                                new Intent("me.evdenix.medionled.actions.ACTION_DEVICE_DISCONNECTED")
                                        .putExtra("me.evdenix.medionled.extras.EXTRA_DEVICE_ADDRESS", mac)
                        );
                    }
                }
            };
        }

        return listener;
    }

    /**
     * Like getListener, this builds a handler without storing it, and incoming notifications are
     * only logged as hex.
     */
    public BleNotifyResponse getNotifier(String mac) {
        BleNotifyResponse response = notifiers.get(mac);
        if (response == null) {
            response = new BleNotifyResponse() {
                @Override
                public void onResponse(int code) {
                }
                //notify返回为实时透传数据
                @Override
                public void onNotify(UUID service, UUID characteristic, byte[] value) {
                    Log.i(TAG, "receive notify  data:" + BluetoothUtils.byte2hex(value));
                }
            };
        }

        return response;
    }

    public boolean isConnected(String macAddress) {
        return connections.contains(macAddress);
    }

    public boolean hasDeviceConnected() {
        return connections.size() != 0;
    }

    /**
     * connections.add fires changeListener at once; after that the listener is registered, the
     * type is stored and notifications are enabled. sendData skips this address until types.put
     * has run. Type 1 uses UUID_SERVICE with UUID_NOTIFY, and any other value uses the second
     * service and notify pair.
     */
    public void addConnection(String mac, int type) {
        Log.i(TAG, "add connected device:  "+ mac + ", and type is  " + type);

        connections.add(mac);

        BleConnectStatusListener listener = getListener(mac);

        listeners.put(mac, listener);

        client.registerConnectStatusListener(mac, listener);

        types.put(mac, type);

        BleNotifyResponse notifier = getNotifier(mac);
        notifiers.put(mac, notifier);

        if (type == 1) {
            client.notify(mac, BluetoothHelper.UUID_SERVICE, BluetoothHelper.UUID_NOTIFY, notifier);
        } else {
            client.notify(mac, BluetoothHelper.UUID_SERVICE2, BluetoothHelper.UUID_NOTIFY2, notifier);
        }
    }

    /**
     * The address is marked before disconnecting, so the status listener treats the disconnected
     * event as user-requested and does not reconnect. The address leaves connections only when
     * that event arrives.
     */
    public void disconnect(String macAddress) {
        userDisConnectList.add(macAddress);
        client.disconnect(macAddress);
    }

    /**
     * Removes the address at once without marking it in userDisConnectList. If the registered
     * listener then reports the disconnect, it schedules a ReconnectTask just as for an
     * unrequested drop.
     */
    public void removeAndDisconnect(String macAddress) {
        connections.remove(macAddress);
        client.disconnect(macAddress);
    }

    public void disconnectAll() {
        for (String mac : connections) {
            disconnect(mac);
        }
    }

    /**
     * Sends the same bytes to each connected address, and the per-address rules are in the
     * overload below.
     */
    public void sendData(byte[] bytes) {
        for (String address : connections) {
            sendData(address, bytes);
        }
    }

    /**
     * Does nothing for an address that is not in connections or has no stored type. Type 1 is one
     * write without response. Type 2 writes AUTH_BYTES to UUID_AUTH, and only in that write's
     * callback, whatever its code, writes the payload to UUID_WRITE2. Any other type sends
     * nothing.
     */
    public void sendData(final String address, final byte[] bytes) {
        if (!connections.contains(address)) return;

        Integer type = types.get(address);

        if (type == null) return;

        if (type == 1) {
            client.writeNoRsp(address, BluetoothHelper.UUID_SERVICE, BluetoothHelper.UUID_WRITE,
                    bytes, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                        }
                    });
        } else if (type == 2) {
            //先写入认证数据，再写入实际数据
            client.writeNoRsp(address, BluetoothHelper.UUID_SERVICE2, BluetoothHelper.UUID_AUTH,
                    BluetoothHelper.AUTH_BYTES, new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            client.writeNoRsp(address, BluetoothHelper.UUID_SERVICE2, BluetoothHelper.UUID_WRITE2,
                                    bytes, new BleWriteResponse() {
                                        @Override
                                        public void onResponse(int code) {
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * One connect attempt for a MAC; on failure it posts a new task with retryTime + 1 after
     * retryInterval. Starting at 0 with retryMaxTimes 18, a device gets at most 19 attempts, each
     * 10 s after the previous failed response, and each attempt also uses the library retries set
     * below.
     */
    private class ReconnectTask implements Runnable {

        private String mac;
        private int retryTime = 0;

        public ReconnectTask(String address, int retryTime) {
            this.mac = address;
            this.retryTime = retryTime;
        }

        @Override
        public void run() {
            BleConnectOptions options = new BleConnectOptions.Builder()
                    .setConnectRetry(3)    // 连接如果失败重试3次
                    .setConnectTimeout(15000)   // 连接超时15s
                    .setServiceDiscoverRetry(3)  // 发现服务如果失败重试3次
                    .setServiceDiscoverTimeout(10000)  // 发现服务超时10s
                    .build();

            client.connect(mac, options, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile profile) {
                    boolean isConnected = false;
                    if (BluetoothOperator.checkResponseSuccess(context, code)) {
                        int type = 0;
                        // The first service in profile order that matches either UUID decides the
                        // type, and a device exposing neither keeps type 0.
                        for (BleGattService bleGattService : profile.getServices()) {
                            if (bleGattService.getUUID().equals(BluetoothHelper.UUID_SERVICE)) {
                                type = 1;
                                break;
                            } else if (bleGattService.getUUID().equals(BluetoothHelper.UUID_SERVICE2)) {
                                type = 2;
                                break;
                            }
                        }

                        // On success the device is registered and ACTION_DEVICE_CONNECTED is
                        // broadcast, and isConnected then stops the retry chain.
                        if (type != 0) {
                            addConnection(mac, type);

                            localBCM.sendBroadcast(
                                    new Intent("me.evdenix.medionled.actions.ACTION_DEVICE_CONNECTED")
                                            .putExtra("me.evdenix.medionled.extras.EXTRA_DEVICE_ADDRESS", mac)
                            );

                            isConnected = true;
                        } else {
                            // A device without a known service is dropped and counts as a failed
                            // attempt, so it is retried as well.
                            client.disconnect(mac);
                        }
                    }

                    if (!isConnected && retryTime < retryMaxTimes) {
                        //重新指定下一次重连的间隔
                        handler.postDelayed(new ReconnectTask(mac, retryTime + 1), retryInterval);
                    }
                }
            });
        }
    }

    private final int retryMaxTimes = 18;
    private final int retryInterval = 10 * 1000;

    /**
     * Called from the disconnected branch. getListener runs before listeners.remove, so the stored
     * instance is the one unregistered. Removing the address from connections fires
     * changeListener, which stops the sync loops if it was the last device.
     */
    private void releaseConnectionResources(String mac) {
        connections.remove(mac);
        client.unregisterConnectStatusListener(mac, getListener(mac));
        listeners.remove(mac);
        types.remove(mac);
        notifiers.remove(mac);
    }

    /**
     * When this fires with an empty list, both sync loops are cancelled. With a non-empty list,
     * they are started once. Adds and removes arrive as range events and are handled the same way.
     */
    private ObservableList.OnListChangedCallback changeListener = new DefaultOnListChangedCallback<ObservableList<String>>() {
        @Override
        public void onItemRangeInserted(ObservableList<String> sender, int positionStart, int itemCount) {
            onChanged(sender);
        }

        @Override
        public void onItemRangeRemoved(ObservableList<String> sender, int positionStart, int itemCount) {
            onChanged(sender);
        }

        @Override
        public void onChanged(ObservableList<String> sender) {
            if (sender.size() == 0) {
                if (startedSync) {
                    Log.i(TAG, "停止同步数据: ");
                    // With a null token, removeCallbacks drops every pending post of that
                    // runnable, including its self-reposts.
                    handler.removeCallbacks(timeSyncTask, null);
                    handler.removeCallbacks(versionSyncTask, null);
                }
                startedSync = false;
            } else {
                if (!startedSync) {
                    Log.i(TAG, "开始同步数据: ");
                    handler.post(timeSyncTask);
                    // The 150 ms offset makes the first version packets go out after the first
                    // time packets.
                    handler.postDelayed(versionSyncTask, 150);
                }
                startedSync = true;
            }
        }
    };

    /**
     * Builds a new TimeData from the current time on each run, then reposts itself every 5 s until
     * changeListener or stop() removes it.
     */
    private final Runnable timeSyncTask = new Runnable() {
        @Override
        public void run() {
            TimeData data = new TimeData();
            data.setCalendar(Calendar.getInstance());

            Log.i(TAG, "timeSyncTask:  同步时间");

            for (String address : connections) {
                sendData(address, data.getPackageData());
            }

            handler.postDelayed(timeSyncTask, 5000);
        }
    };

    /**
     * Resends the installed app version to every connected device every 2 s.
     */
    private final Runnable versionSyncTask = new Runnable() {
        @Override
        public void run() {
            // Each run reads the version data afresh and sends the same packet to every address in
            // connections; sendData skips addresses that have no type yet.
            AppVersionData data = BluetoothUtils.getAppVersionData(context);

            Log.i(TAG, "versionSyncTask:  同步app版本");

            for (String address : connections) {
                sendData(address, data.getPackageData());
            }

            handler.postDelayed(versionSyncTask, 2000);
        }
    };
}
