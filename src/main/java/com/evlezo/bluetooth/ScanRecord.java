package com.evlezo.bluetooth;

import java.nio.charset.Charset;

/**
 * The local name from a BLE advertising record: a run of AD structures, each a length byte
 * (covering the type and data), a type byte and the data, ended by a zero length or the end of
 * the record.
 */
public class ScanRecord {

    private static final int TYPE_SHORT_LOCAL_NAME = 0x08;
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;

    private final String deviceName;

    private ScanRecord(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The complete local name wins over the shortened one. A structure running past the end of
     * the record ends the parse.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        String name = null;
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            if (length == 0 || index + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index] & 0xFF;
            if (type == TYPE_COMPLETE_LOCAL_NAME || (type == TYPE_SHORT_LOCAL_NAME && name == null)) {
                name = new String(scanRecord, index + 1, length - 1, Charset.forName("UTF-8"));
            }
            index += length;
        }
        return new ScanRecord(name);
    }

    /**
     * Null when the record holds no local name.
     */
    public String getDeviceName() {
        return deviceName;
    }
}
