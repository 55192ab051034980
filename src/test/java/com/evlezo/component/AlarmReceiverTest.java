/*
 * Fires the stored content alarm under Robolectric and follows what it sets off: notification 123,
 * the light frame to the lamp, the next schedule, the music service start and the alarm dialog. A
 * song alarm plays that song and the dialog's positive button stops it; the default and silent
 * sounds use the notification's own sound and go straight to the stop action.
 */
package com.evlezo.component;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.evlezo.Alarms;
import com.evlezo.Lamp;
import com.evlezo.utils.AlarmSettingManager;
import com.evlezo.view.AlarmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;

import evdenix.me.player.MusicService;
import evdenix.me.player.Songs;
import me.evdenix.medionled.R;

import static com.evlezo.Alarms.dayBit;
import static com.evlezo.Alarms.today;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * Action and extra names the music service intents carry; they are matched as plain strings.
     */
    private static final String PLAY = "me.evdenix.medionled.actions.ACTION_ALARM_PLAY_MUSIC";
    private static final String STOP = "me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC";
    private static final String SOUND_ID = "me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_ID";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void alarmWithASongLightsTheLampPlaysItAndTheDialogStopsIt() throws Exception {
        // Installs one song with id 7701 for the music service to find and play.
        Songs.install(new Object[]{7701L, "Wake Up", "Band", 60000});
        Lamp lamp = Lamp.connected();
        Alarms.awayFromEndOf(Calendar.DAY_OF_MONTH);
        // Seven days from today at 00:00, the expected next ring.
        long nextWeek = today(7, 0, 0);
        // repeating on today's weekday at 00:00, blue light: it rings today, next in a week
        new AlarmSettingManager(app).setAlarm(today(-7, 0, 0), dayBit(0) | 1, 7701, "Wake Up", 3);
        lamp.frames();
        Alarms.fire(Alarms.CONTENT);

        Notification shown = shadowOf(notifications).getNotification(123);
        assertEquals(app.getString(R.string.alarmNotification), shadowOf(shown).getContentText());
        assertEquals(STOP, shadowOf(shown.contentIntent).getSavedIntent().getAction());
        assertNull(shown.sound);
        // The last 0x28 frame carries red, green and blue at bytes 3 to 5; colour position 3 gave
        // pure blue.
        byte[] light = lamp.last(0x28);
        assertArrayEquals(new byte[]{0, 0, (byte) 0xff}, new byte[]{light[3], light[4], light[5]});
        assertEquals(nextWeek, Alarms.scheduled(Alarms.CONTENT).getTriggerAtMs());

        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PLAY, play.getAction());
        assertEquals(7701L, play.getLongExtra(SOUND_ID, 0));
        // Robolectric only records started services, so the service is built from the recorded
        // intent and given the start command by hand.
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        // Idling lets the play request finish on the main looper before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(music.get().isPlaying());
        assertEquals(7701L, music.get().getLastMusicInfo().getId());

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmDialog.class.getName(), dialogIntent.getComponent().getClassName());
        AlarmDialog dialog = Robolectric.buildActivity(AlarmDialog.class, dialogIntent).setup().get();
        // With a song playing, the dialog also shows its negative button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnNegative).getVisibility());
        dialog.findViewById(R.id.btnPositive).performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(STOP, stop.getAction());
        // The stop intent goes to the same service instance with a new start id, which stops
        // playback and clears notification 123.
        music.withIntent(stop).startCommand(0, 2);
        assertFalse(music.get().isPlaying());
        assertNull(shadowOf(notifications).getNotification(123));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void defaultSoundRingsTheSystemToneAndSilentMakesNoSound() throws Exception {
        fire(app.getString(R.string.AlarmMusicDefault));
        Notification shown = shadowOf(notifications).getNotification(123);
        // The default sound uses the system alarm tone with vibration, the next service start is
        // the stop action, and the dialog opens with EXTRA_SHOW_EXTRA false.
        assertEquals(Settings.System.DEFAULT_ALARM_ALERT_URI, shown.sound);
        assertNotNull(shown.vibrate);
        assertEquals(STOP, shadowOf(app).getNextStartedService().getAction());
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra(AlarmDialog.EXTRA_SHOW_EXTRA, true));

        fire(app.getString(R.string.AlarmMusicSilent));
        shown = shadowOf(notifications).getNotification(123);
        // Silent leaves both sound and vibration unset.
        assertNull(shown.sound);
        assertNull(shown.vibrate);
        assertEquals(STOP, shadowOf(app).getNextStartedService().getAction());
    }

    /** A one-shot alarm in two days with this sound, stored as the alarm screen does, rings now. */
    private void fire(String sound) {
        // Week bits 0 make it one-shot, with song id 0 and colour position 1.
        new AlarmSettingManager(app).setAlarm(today(2, 5, 0), 0, 0, sound, 1);
        Alarms.fire(Alarms.CONTENT);
    }
}
