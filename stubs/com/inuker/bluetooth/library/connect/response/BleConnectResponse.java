// Stand-in for the BluetoothKit library (com.inuker.bluetooth.library).
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * code is Constants.REQUEST_SUCCESS with the discovered profile, or Constants.REQUEST_FAILED with null.
 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
