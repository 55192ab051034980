/*
 * Keeps the live serial-port Bluetooth connections of several devices, keyed by MAC address, and
 * drives periodic traffic to them. addConnection stores a connected BluetoothSPP and attaches
 * per-device connection and data listeners. The observable map's change callback starts the time
 * and app-version loops when the first device arrives and cancels them when the last one leaves. A
 * drop not requested through disConnect releases that device's entries and starts ReconnectTask,
 * which retries on the main-thread handler until it connects or runs out of retries. Connect and
 * disconnect outcomes go out as local broadcasts carrying the device address.
 */
package com.evlezo.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableArrayMap;
import android.databinding.ObservableMap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import com.evlezo.bluetooth.data.AppVersionData;
import com.evlezo.bluetooth.data.TimeData;
import com.evlezo.component.preferences.AppPreferences_;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

public class SppHelper {

  private static final String TAG = "SppHelper";
  private Context context;
  private LocalBroadcastManager localBCM;
  private BluetoothManager manager;
  private AppPreferences_ pref;

  /**
   * Every put or remove here fires changeListener, so the sync loops follow this map's size.
   */
  private ObservableArrayMap<String, BluetoothSPP> connections =
      new ObservableArrayMap<String, BluetoothSPP>();

  /**
   * Cached per MAC so getListener reuses a listener while the device stays connected;
   * releaseConnectionResources clears the entry, so a reconnect builds a fresh one.
   */
  private ArrayMap<String,BluetoothSPP.BluetoothConnectionListener>
      listeners = new ArrayMap<String, BluetoothSPP.BluetoothConnectionListener>();

  /**
   * Same caching as listeners, for the data receivers that getReceiver hands out.
   */
  private ArrayMap<String,BluetoothSPP.OnDataReceivedListener>
      receivers = new ArrayMap<String, BluetoothSPP.OnDataReceivedListener>();

  /**
   * Used by ReconnectTask: retrying continues while the count is below 18, and each retry waits
   * retryInterval milliseconds (10 s). Example: attempts numbered 0 through 18 give 19 tries, the
   * last about 180 s after the first.
   */
  private final int retryMaxTimes = 18;
  private final int retryInterval = 10000;

  /**
   * True while the sync loops are scheduled; it stops changeListener from posting a second copy of
   * each loop when another device joins.
   */
  private boolean startedSync = false;

  /**
   * MACs whose next disconnect was asked for through disConnect; onDeviceDisconnected removes one
   * entry per disconnect and skips reconnecting for it.
   */
  private ArrayList<String> userDisConnectList = new ArrayList<String>();

  /**
   * Bound to the main looper, so the sync loops and reconnect attempts run on the main thread and
   * stop() can cancel all of them in one call.
   */
  private Handler handler;

  public SppHelper(Context context) {
    this.context = context;
    manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    localBCM = LocalBroadcastManager.getInstance(context);
    pref = new AppPreferences_(context);
    handler = new Handler(Looper.getMainLooper());
    // changeListener is a field initializer, so it is already set when the constructor body runs;
    // the same holds for both sync tasks.
    connections.addOnMapChangedCallback(changeListener);
  }

  public void stop(){
    // Clearing the handler first drops pending sync runs and any queued ReconnectTask;
    // disconnectAll then marks each device so its listener queues no new one.
    handler.removeCallbacksAndMessages(null);
    disconnectAll();
  }

  /**
   * 当这个map变化的时候, 会调用一次回调
   */
  private ObservableMap.OnMapChangedCallback<ObservableMap<String, BluetoothSPP>,String,BluetoothSPP>
      changeListener = new ObservableMap.OnMapChangedCallback<ObservableMap<String, BluetoothSPP>, String, BluetoothSPP>() {
    // Runs after each put or remove. Example: the first device takes the size from 0 to 1, which
    // posts the time loop at once and the version loop 150 ms later; a second device leaves both
    // alone; removing the last device cancels both.
    @Override public void onMapChanged(ObservableMap<String, BluetoothSPP> sender, String key) {

      if (sender.size() == 0) {
        // 没有连接上的设备的情况下,停止同步时间和APP版本
        if (startedSync) {
          Log.i(TAG, "停止同步数据: ");
          handler.removeCallbacks(timeSyncTask, null);
          handler.removeCallbacks(versionSyncTask, null);
        }
        startedSync = false;
      } else {
        //有设备连接时,开启同步
        if (!startedSync) {
          Log.i(TAG, "开始同步数据: ");
          handler.post(timeSyncTask);
          handler.postDelayed(versionSyncTask, 150);
        }
        startedSync = true;
      }
    }
  };

  public ObservableArrayMap<String, BluetoothSPP> getConnections() {
    return connections;
  }

  public BluetoothSPP getConnection(String mac) {
    return connections.get(mac);
  }

  public boolean isConnected(String mac) {
    return connections.containsKey(mac);
  }

  public boolean hasDeviceConnected() {
    return connections.size() != 0;
  }

  /**
   * The put fires changeListener, which may start syncing, before the listeners below are
   * attached; a MAC that still has cached listeners gets the same objects back.
   */
  public void addConnection(String mac, BluetoothSPP spp) {
    Log.i(TAG, "add connected spp device:" + spp.getConnectedDeviceAddress());
    connections.put(mac, spp);

    //设置监听事件
    BluetoothSPP.BluetoothConnectionListener listener = getListener(mac);
    spp.setBluetoothConnectionListener(listener);
    listeners.put(mac,listener);

    // 设置数据接收监听
    BluetoothSPP.OnDataReceivedListener receiver = getReceiver(mac);
    spp.setOnDataReceivedListener(receiver);
    receivers.put(mac, receiver);
  }

  /**
   * The MAC is marked before the library disconnects, so onDeviceDisconnected does not reconnect;
   * the mark is added even when no connection exists for that MAC.
   */
  public void disConnect(String mac) {
    userDisConnectList.add(mac);
    BluetoothSPP spp = getConnection(mac);
    if (spp != null) {
      spp.disconnect();
    }
  }

  /**
   * Removes the map entry itself and stops the service before disconnecting; unlike disConnect it
   * does not mark the MAC, and its listener and receiver entries stay in their maps.
   */
  public void removeAndDisconnect(String mac) {
    BluetoothSPP spp = getConnection(mac);
    if (spp != null) {
      connections.remove(mac);
      spp.stopService();
      spp.disconnect();
    }
  }

  /**
   * Each device goes through disConnect, so each one is marked as a requested disconnect.
   */
  public void disconnectAll() {
    for (String mac : connections.keySet()) {
      disConnect(mac);
    }
  }

  /**
   * The same bytes go to every connected device; with no connections nothing is sent.
   */
  public void sendData(byte[] data) {
    for (BluetoothSPP spp : connections.values()) {
      spp.send(data, false);
    }
  }

  /**
   * Returns the cached listener for this MAC or builds a new one bound to it; addConnection stores
   * the result.
   */
  private BluetoothSPP.BluetoothConnectionListener getListener(final String mac) {
    BluetoothSPP.BluetoothConnectionListener listener = listeners.get(mac);
    if(listener == null){
      listener = new BluetoothSPP.BluetoothConnectionListener() {
        @Override
        public void onDeviceConnected(String name, String address) {

        }
        @Override
        public void onDeviceDisconnected() {
          // 断开连接的监听
          Log.i(TAG, "设备断开连接: " + mac);
          // Runs for user and other disconnects alike, and the broadcast below goes out in both
          // cases; only a drop the user didn't ask for starts reconnecting.
          releaseConnectionResources(mac);
          if (userDisConnectList.contains(mac)) {
            userDisConnectList.remove(mac);
          } else {
            // The first attempt runs with a retry count of 0; ReconnectTask schedules any later
            // ones itself.
            handler.post(new ReconnectTask(mac, 0));
          }
          // 发送广播: 连接断开
          Intent intent = new Intent("me.evdenix.medionled.actions.ACTION_DEVICE_DISCONNECTED");
          intent.putExtra("me.evdenix.medionled.extras.EXTRA_DEVICE_ADDRESS", mac);
          localBCM.sendBroadcast(intent);
        }

        @Override
        public void onDeviceConnectionFailed() {
          // For an already connected device this only logs; failed reconnect attempts are handled
          // by ReconnectTask's own listener.
          Log.i(TAG, "链接失败: " + mac);
        }
      };
    }
    return listener;
  }

  /**
   * Returns the cached receiver for this MAC or a new one, which only logs incoming bytes as hex.
   */
  private BluetoothSPP.OnDataReceivedListener getReceiver(final String mac) {
    BluetoothSPP.OnDataReceivedListener receiver = receivers.get(mac);
    if(receiver == null){
      receiver = new BluetoothSPP.OnDataReceivedListener() {
        @Override
        public void onDataReceived(byte[] data, String address) {
          Log.i(TAG, "receive notify  data:" + BluetoothUtils.byte2hex(data));
        }
      };
    }
    return receiver;
  }

  /**
   * A stopService failure is swallowed so the map cleanup still runs; removing the connection
   * fires changeListener, which stops syncing when this was the last device.
   */
  private void releaseConnectionResources(String mac) {
    if (connections.get(mac) != null) {
      try {
        connections.get(mac).stopService();
      } catch (Exception ex) {
      }
    }
    connections.remove(mac);
    listeners.remove(mac);
    receivers.remove(mac);
  }

  /**
   * Looks up BluetoothDevice's public no-argument createBond method by reflection and invokes it;
   * any failure, including a missing method, is logged and swallowed.
   */
  private void pairDevice(String mac) {
    try {
      BluetoothDevice device = manager.getAdapter().getRemoteDevice(mac);
      if (device == null) {
        return;
      }
      Method method;
      method = device.getClass().getMethod("createBond");
      method.invoke(device);
      Log.d(TAG, "Pairing finished.");
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }

  /**
   * Same reflective pattern as pairDevice, calling removeBond instead.
   */
  private void unpairDevice(String mac) {
    try {
      BluetoothDevice device = manager.getAdapter().getRemoteDevice(mac);
      if (device == null) {
        return;
      }
      Method method;
      method = device.getClass().getMethod("removeBond");
      method.invoke(device);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
  }

  /**
   * 推送时间到设备, 每隔5秒
   */
  private final Runnable timeSyncTask = new Runnable() {
    @Override public void run() {
      // A new TimeData each run stamps the current time.
      TimeData datas = new TimeData();
      datas.setCalendar(Calendar.getInstance());
      Log.i(TAG, "timeSyncTask:  同步时间");
      for (BluetoothSPP spp : connections.values()) {
        spp.send(datas.getPackageData(),false);
      }
      // Reschedules itself every run; only removeCallbacks in changeListener or stop() ends the
      // loop.
      handler.postDelayed(timeSyncTask, 5000);
    }
  };

  /**
   * 同步app版本信息到蓝牙设备, 每隔2秒
   */
  private final Runnable versionSyncTask = new Runnable() {
    @Override public void run() {
      // Built fresh each run with the installed version's major and minor numbers.
      AppVersionData appVersionData = BluetoothUtils.getAppVersionData(context);
      Log.i(TAG, "versionSyncTask:  同步app版本");
      for (BluetoothSPP spp : connections.values()) {
        spp.send(appVersionData.getPackageData(),false);
      }
      // Like the time loop, this repeats until changeListener or stop() removes it.
      handler.postDelayed(versionSyncTask, 2000);
    }
  };

  /**
   * One connection attempt per run. A failed or throwing attempt stops its own BluetoothSPP and
   * schedules a new task with retryTime plus one.
   */
  private class ReconnectTask implements Runnable {
    private String mac;
    private int retryTime;
    /**
     * Set by run for this one attempt; toNextRetryIfNeeded stops it on failure, and it stays null
     * if the constructor throws.
     */
    BluetoothSPP spp;

    public ReconnectTask(String mac, int retryTime) {
      this.mac = mac;
      this.retryTime = retryTime;
    }

    @Override
    public void run() {
      try {
        spp = new BluetoothSPP(context);
        spp.setupService();
        spp.startService(false);
        spp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
          @Override
          public void onDeviceConnected(String name, String address) {
            // addConnection installs the helper's own listener on this spp in place of this one,
            // so later drops go through the reconnect handling in getListener.
            addConnection(mac, spp);
            Intent intent = new Intent("me.evdenix.medionled.actions.ACTION_DEVICE_CONNECTED");
            intent.putExtra("me.evdenix.medionled.extras.EXTRA_DEVICE_ADDRESS", mac);
            localBCM.sendBroadcast(intent);
          }

          @Override
          public void onDeviceDisconnected() {
          }

          @Override
          public void onDeviceConnectionFailed() {
            // A failure reported by the library is handled the same way as an exception thrown
            // during setup.
            toNextRetryIfNeeded();
          }
        });
        spp.connect(mac);
      } catch (Exception e) {
        toNextRetryIfNeeded();
      }
    }

    /**
     * Example: a task with retryTime 17 fails and posts retryTime 18 ten seconds later; if that
     * one fails too, 18 is not below 18 and retrying ends with no broadcast.
     */
    private void toNextRetryIfNeeded(){
      if (spp != null) {
        spp.stopService();
      }
      if (retryTime < retryMaxTimes) {
        handler.postDelayed(new ReconnectTask(mac, retryTime+1), retryInterval);
      }
    }
  }
}
