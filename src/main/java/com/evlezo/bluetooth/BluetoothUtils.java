package com.evlezo.bluetooth;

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
}
