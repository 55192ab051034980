/*
 * Tests the sleep timer screen end to end under Robolectric. Choosing a time on the three wheels
 * and pressing OK must send a countdown frame to the connected lamp, schedule the sleep timeout
 * alarm and start a service with the same stop time. Firing that alarm must switch the light off
 * by local broadcast and start the stop-music service. Cancelling through the confirm dialog must
 * send a zero countdown, clear the stop time and remove the scheduled alarm. The single test keeps
 * this order because each stage relies on the state the previous one left.
 */
package com.evlezo.view;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.evlezo.Alarms;
import com.evlezo.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.evdenix.medionled.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepAssistantActivityTest {
    /**
     * Action of the local light broadcast; registering for it lets the test count light switches.
     */
    private static final String LIGHT_ON_OFF = "me.evdenix.medionled.actions.ACTION_LIGHT_ON_OFF";

    @Test
    public void sleepTimerTellsTheLampThenTurnsLightAndMusicOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Lamp lamp = Lamp.connected();
        final List<Intent> lightSwitches = new ArrayList<>();
        BroadcastReceiver lightSwitch = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lightSwitches.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(lightSwitch, new IntentFilter(LIGHT_ON_OFF));
        SleepAssistantActivity_ screen = Robolectric.buildActivity(SleepAssistantActivity_.class,
                SleepAssistantActivity_.intent(app).get()).setup().get();

        // off in 30 minutes
        Alarms.awayFromEndOf(Calendar.MINUTE);
        // The target is now plus 30 minutes, and the wheels are set from its AM_PM, HOUR (0..11)
        // and MINUTE fields.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 30);
        ((WheelPicker) screen.findViewById(R.id.wpkAmPm)).setSelectedItemPosition(at.get(Calendar.AM_PM));
        ((WheelPicker) screen.findViewById(R.id.wpkHour)).setSelectedItemPosition(at.get(Calendar.HOUR));
        ((WheelPicker) screen.findViewById(R.id.wpkMinute)).setSelectedItemPosition(at.get(Calendar.MINUTE));
        // before and after bracket the click. With before = T, the scheduled end must fall between
        // T + 1,800,000 ms and after + 1,800,000 + 5 ms.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.btnOk).performClick();
        long after = System.currentTimeMillis();

        byte[] countdown = lamp.last(0x82);
        // For a 30-minute timer, bytes 3 and 4 of the countdown frame must be 0 and 30.
        assertArrayEquals(new byte[]{0, 30}, new byte[]{countdown[3], countdown[4]});
        long end = Alarms.scheduled(Alarms.SLEEP_TIMEOUT).getTriggerAtMs();
        assertTrue(end >= before + 30 * 60000 && end <= after + 30 * 60000 + 5);
        Intent stopAt = shadowOf(app).getNextStartedService();
        assertEquals("me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC_AT_TIME", stopAt.getAction());
        // The stop-music intent must carry exactly the alarm's trigger time, so the music and the
        // timeout stop at the same moment.
        assertEquals(end, stopAt.getLongExtra("me.evdenix.medionled.extras.EXTRA_ALARM_STOP_MUSIC_AT_TIME", 0));
        assertTrue(screen.findViewById(R.id.btnCancel).isEnabled());

        Alarms.fire(Alarms.SLEEP_TIMEOUT);
        // Exactly one light broadcast must have arrived, and its flag must be false.
        assertEquals(1, lightSwitches.size());
        assertFalse(lightSwitches.get(0).getBooleanExtra("me.evdenix.medionled.actions.EXTRA_LIGHT_ON_OFF", true));
        assertEquals("me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC", shadowOf(app).getNextStartedService().getAction());
        // Unregistered so that later stages add nothing to the list.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(lightSwitch);

        // Cancel only opens a confirm dialog; the cancel itself happens when its positive button
        // is clicked.
        screen.findViewById(R.id.btnCancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        countdown = lamp.last(0x82);
        assertArrayEquals(new byte[]{0, 0}, new byte[]{countdown[3], countdown[4]});
        // The default of -1 tells a missing extra apart from the 0 that the cancel sends.
        assertEquals(0, shadowOf(app).getNextStartedService().getLongExtra("me.evdenix.medionled.extras.EXTRA_ALARM_STOP_MUSIC_AT_TIME", -1));
        assertFalse(screen.findViewById(R.id.btnCancel).isEnabled());

        // after the cancel, a scroll of the wheels keeps the screen open and a new time can be set
        WheelPicker minute = (WheelPicker) screen.findViewById(R.id.wpkMinute);
        // Records the wheel position before the drag so the test can see that the drag moved it.
        int from = minute.getCurrentItemPosition();
        long now = SystemClock.uptimeMillis();
        float x = minute.getWidth() / 2f, y = minute.getHeight() / 2f;
        // The drag goes down at the wheel's centre, moves 40 px up after 500 ms and lifts after
        // 1000 ms. Five seconds of idling then let the wheel's scroll settle.
        minute.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        minute.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        minute.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y - 40, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(from != minute.getCurrentItemPosition());
        // The scroll must not have closed the screen.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btnOk).performClick();
        // A nonzero byte 4 shows that a new countdown was sent for the new time.
        assertTrue(lamp.last(0x82)[4] != 0);
        assertTrue(screen.findViewById(R.id.btnCancel).isEnabled());

        // a cancel before the end also takes back the scheduled timeout
        assertNotNull(Alarms.scheduled(Alarms.SLEEP_TIMEOUT));
        screen.findViewById(R.id.btnCancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // scheduled returns null once the cancel has taken the alarm back.
        assertNull(Alarms.scheduled(Alarms.SLEEP_TIMEOUT));
    }
}
