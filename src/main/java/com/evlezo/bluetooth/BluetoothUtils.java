package com.evlezo.bluetooth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evlezo.bluetooth.data.AppVersionData;

/**
 * Byte helpers for the lamp packets.
 */
public class BluetoothUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, no separators: {0x51, 0x0A} gives "510A".
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * The lamp's cipher is not in this code and can't be worked out, so the frame (0x51 ...
     * checksum, 0x52) is left as it is: the plain form LightData.setDataFromCharateristic reads.
     */
    public static void doLampDataEncrypt(byte[] frame) {
    }

    /**
     * A version frame for the installed app: major and minor taken from its versionName, so
     * "1.0" gives 1 and 0.
     */
    public static AppVersionData getAppVersionData(Context context) {
        AppVersionData data = new AppVersionData();
        try {
            String[] version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
            data.setVersionMajor(Integer.parseInt(version[0]));
            data.setVersionMinor(Integer.parseInt(version[1]));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("BluetoothUtils", e.getMessage());
        }
        return data;
    }
}
