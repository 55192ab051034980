// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library).
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/**
 * scanRecord holds the advertising bytes of an LE result and is null for a classic one.
 */
public class SearchResult {
    public BluetoothDevice device;
    public byte[] scanRecord;

    public SearchResult(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }
}
