/*
 * Checks that stopping the music service schedules the auto-disconnect alarm, that playing again
 * cancels it, and that firing it drops the connected lamp's link. The alarm is picked from the
 * shadow alarm manager's entries by the action on its PendingIntent.
 */
package com.evlezo.component;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.evlezo.Lamp;
import com.evlezo.bluetooth.BluetoothHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.IntentKey;
import evdenix.me.player.MusicService;
import evdenix.me.player.Songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoDisconnectTest {

    @Test
    public void stoppedMusicArmsTheAutoDisconnectThatDropsEveryLamp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Lamp lamp = Lamp.connected();
        Songs.install(new Object[]{1L, "Song", "Artist", 60000});
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // stopped music (state 1) arms the alarm 30 minutes ahead, playing (state 3) takes it back
        long now = SystemClock.elapsedRealtime();
        music.stop();
        assertEquals(now + 30 * 60 * 1000L, autoDisconnect(alarms).getTriggerAtMs());
        // Play needs a looper idle before the state reads 3; the pending alarm is gone by then.
        music.play(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, music.getState());
        assertNull(autoDisconnect(alarms));

        music.stop();
        // The alarm is delivered directly rather than by waiting 30 minutes.
        alarms.fireAlarm(autoDisconnect(alarms));
        BluetoothHelper btHelper = AppApplication.getBtHelper(app);
        // The disconnect completes through the main looper, so it is idled up to 100 times until
        // the helper no longer reports the lamp.
        for (int i = 0; i < 100 && btHelper.isConnected(Lamp.MAC); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(btHelper.isConnected(Lamp.MAC));
        // The lamp's socket must be closed too, not only the helper's record of it.
        assertFalse(lamp.socket.isConnected());
    }

    private static ScheduledAlarm autoDisconnect(ShadowAlarmManager alarms) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped; null comes back when none carries the
            // auto-disconnect action, which is how cancellation is asserted.
            if (alarm.operation != null && IntentKey.ACTION_DISCONNECT_AUTO.equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
