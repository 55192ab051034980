package com.evlezo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.inuker.bluetooth.library.Constants;

/**
 * Bluetooth switch and response-code checks.
 */
public class BluetoothOperator {

    /**
     * The request code SearchActivity2 routes to resultBluetooth.
     */
    private static final int REQUEST_ENABLE_BT = 99;

    public static boolean checkEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on; the answer comes back to the activity as request 99.
     */
    public static void openBluetooth(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /**
     * True for a BluetoothKit success code; any other code shows a toast and gives false.
     */
    public static boolean checkResponseSuccess(Context context, int code) {
        if (code == Constants.REQUEST_SUCCESS) {
            return true;
        }
        Toast.makeText(context, "bluetooth request fail: " + code, Toast.LENGTH_SHORT).show();
        return false;
    }
}
