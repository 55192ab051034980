package com.evlezo.bluetooth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.UUID;

import evdenix.me.base.component.IntentKey;

/**
 * One BleHelper and one SppHelper. Data goes to the lamps of both, and an address
 * counts as connected if either helper holds it.
 */
public class BluetoothHelper {

    // Placeholders: the lamp's own UUIDs and auth bytes are not in this code.
    public static final UUID UUID_SERVICE = UUID.fromString("00000000-0000-0000-0000-000000000010");
    public static final UUID UUID_NOTIFY = UUID.fromString("00000000-0000-0000-0000-000000000011");
    public static final UUID UUID_WRITE = UUID.fromString("00000000-0000-0000-0000-000000000012");
    public static final UUID UUID_SERVICE2 = UUID.fromString("00000000-0000-0000-0000-000000000020");
    public static final UUID UUID_NOTIFY2 = UUID.fromString("00000000-0000-0000-0000-000000000021");
    public static final UUID UUID_WRITE2 = UUID.fromString("00000000-0000-0000-0000-000000000022");
    public static final UUID UUID_AUTH = UUID.fromString("00000000-0000-0000-0000-000000000023");
    public static final byte[] AUTH_BYTES = {0x00};

    /**
     * Advertised names accepted as lamps by the search page (exact match).
     */
    public static final String[] MEDION_DEVICES = {"LED Bulb Speaker"};

    /**
     * Music stopped or paused this long (30 minutes) lets AlarmReceiver disconnect every lamp;
     * playing again cancels it.
     */
    private static final long AUTO_DISCONNECT_DELAY = 30 * 60 * 1000L;

    private final BleHelper bleHelper;
    private final SppHelper sppHelper;

    public BluetoothHelper(Context context) {
        bleHelper = new BleHelper(context);
        sppHelper = new SppHelper(context);
    }

    public BleHelper getBleHelper() {
        return bleHelper;
    }

    public SppHelper getSppHelper() {
        return sppHelper;
    }

    public boolean isConnected(String mac) {
        return bleHelper.isConnected(mac) || sppHelper.isConnected(mac);
    }

    public boolean hasDeviceConnected() {
        return bleHelper.hasDeviceConnected() || sppHelper.hasDeviceConnected();
    }

    public void sendData(byte[] data) {
        bleHelper.sendData(data);
        sppHelper.sendData(data);
    }

    /**
     * Only the helper holding the address is asked, so neither records a user disconnect for a
     * device it doesn't have.
     */
    public void disConnect(String mac) {
        if (bleHelper.isConnected(mac)) {
            bleHelper.disconnect(mac);
        }
        if (sppHelper.isConnected(mac)) {
            sppHelper.disConnect(mac);
        }
    }

    public void disconnectAll() {
        bleHelper.disconnectAll();
        sppHelper.disconnectAll();
    }

    /**
     * Each call re-arms the alarm from now, replacing the one before.
     */
    public static void setAutoDisconnectBC(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AUTO_DISCONNECT_DELAY, getAutoDisconnectPI(context));
    }

    public static void cancelAutoDisconnectBC(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAutoDisconnectPI(context));
    }

    private static PendingIntent getAutoDisconnectPI(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(IntentKey.ACTION_DISCONNECT_AUTO),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
