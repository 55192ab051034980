// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library).
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
