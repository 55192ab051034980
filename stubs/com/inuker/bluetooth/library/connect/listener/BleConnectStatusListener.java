// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library).
package com.inuker.bluetooth.library.connect.listener;

/**
 * Status is Constants.STATUS_CONNECTED (16) or Constants.STATUS_DISCONNECTED (32).
 */
public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
