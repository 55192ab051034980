/*
 * Drives the alarm screen end to end under Robolectric. The first test picks a song through
 * PickMusicActivity, sets the time on the wheel pickers, chooses a repeat day and a colour, and
 * confirms. It then checks both the stored AlarmPreferences and the CONTENT alarm given to the
 * alarm manager, and finally reopens the screen and cancels. A second test sets 8:00 AM after a
 * clock change and checks that the local time is kept. The helpers open the screen, read a text
 * view, and tap a list row by its title with a real down and up touch.
 */
package com.evlezo.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.evlezo.Alarms;
import com.evlezo.Lamp;
import com.evlezo.component.preferences.AlarmPreferences_;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

import evdenix.me.player.MusicInfo;
import evdenix.me.player.Songs;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmManageActivityTest {
    /**
     * Weekday views in Calendar order, so DAYS[DAY_OF_WEEK - 1] is the view for that day; SUNDAY =
     * 1 gives index 0.
     */
    private static final int[] DAYS = {R.id.txvSun, R.id.txvMon, R.id.txvTue, R.id.txvWed, R.id.txvThu, R.id.txvFri, R.id.txvSat};

    @Test
    public void setsAnAlarmWithPickedMusicThenCancelsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Songs.install(new Object[]{4201L, "Morning Song", "Band", 180000});
        Lamp.connected();

        AlarmManageActivity_ screen = open(app);
        screen.findViewById(R.id.txvMusicName).performClick();
        // Tapping the music name starts the picker for a result, and its request code must be
        // REQUEST_PICK so the reply below is routed to the music field.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PickMusicActivity_.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(AlarmManageActivity.REQUEST_PICK, pick.requestCode);
        PickMusicActivity_ picker = Robolectric.buildActivity(PickMusicActivity_.class, pick.intent).setup().get();
        // Idling the main looper lets the picker load and lay out its rows before tapRow searches
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(picker, "Morning Song");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns the chosen song as a parcelable under the "music info" extra.
        MusicInfo song = shadowOf(picker).getResultIntent().getParcelableExtra("music info");
        assertEquals(4201L, song.getId());
        // The picker's result intent is passed back to the alarm screen with receiveResult, as if
        // the picker had returned it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Morning Song", text(screen, R.id.txvMusicName));

        // two hours from now, repeating on the weekday three days after that, blue light
        Calendar at = DateUtils.truncate(Calendar.getInstance(), Calendar.MINUTE);
        // Truncated to the minute because the wheels hold only AM/PM, hour and minute; two hours
        // on keeps the time ahead of now, so 09:41:27 becomes 11:41:00.
        at.add(Calendar.HOUR_OF_DAY, 2);
        ((WheelPicker) screen.findViewById(R.id.wpkAmPm)).setSelectedItemPosition(at.get(Calendar.AM_PM));
        ((WheelPicker) screen.findViewById(R.id.wpkHour)).setSelectedItemPosition(at.get(Calendar.HOUR));
        ((WheelPicker) screen.findViewById(R.id.wpkMinute)).setSelectedItemPosition(at.get(Calendar.MINUTE));
        // The date moves three days on only after the wheels are set, so the same Calendar gives
        // both the repeat weekday and the expected trigger time.
        at.add(Calendar.DAY_OF_MONTH, 3);
        int day = at.get(Calendar.DAY_OF_WEEK);
        screen.findViewById(DAYS[day - 1]).performClick();
        screen.findViewById(R.id.imvBlue).performClick();
        screen.findViewById(R.id.btnOk).performClick();

        assertTrue(screen.isFinishing());
        AlarmPreferences_ stored = new AlarmPreferences_(app);
        assertEquals(at.getTimeInMillis(), (long) stored.nextAlarmMillis().get());
        // The weekday bit 8 - day plus the repeat bit 0: for a Wednesday (DAY_OF_WEEK 4) that is 1
        // << 4 | 1 = 17.
        assertEquals(1 << (8 - day) | 1, (int) stored.weekSetting().get());
        assertEquals(4201L, (long) stored.id().get());
        assertEquals("Morning Song", stored.musicName().get());
        // The blue swatch is stored as colour position 3.
        assertEquals(3, (int) stored.colorPosition().get());
        ScheduledAlarm alarm = Alarms.scheduled(Alarms.CONTENT);
        // The alarm is a wall-clock alarm that wakes the device, set for exactly the stored time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());

        // Reopening reads the saved alarm back, so the music name shows without picking the song
        // again.
        AlarmManageActivity_ again = open(app);
        assertEquals("Morning Song", text(again, R.id.txvMusicName));
        again.findViewById(R.id.btnCancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the cancel dialog finishes the screen, removes the CONTENT alarm and resets
        // the stored time to 0.
        assertTrue(again.isFinishing());
        assertNull(Alarms.scheduled(Alarms.CONTENT));
        assertEquals(0L, (long) new AlarmPreferences_(app).nextAlarmMillis().get());
    }

    @Test
    public void repeatDayAfterAClockChangeKeepsItsLocalTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            Alarms.clocksForwardIn(2);
            Alarms.awayFromEndOf(Calendar.DAY_OF_MONTH);
            Lamp.connected();
            AlarmManageActivity_ screen = open(RuntimeEnvironment.getApplication());
            // 8:00 AM on the weekday three days on, a day after the clocks went forward
            ((WheelPicker) screen.findViewById(R.id.wpkAmPm)).setSelectedItemPosition(0);
            ((WheelPicker) screen.findViewById(R.id.wpkHour)).setSelectedItemPosition(8);
            ((WheelPicker) screen.findViewById(R.id.wpkMinute)).setSelectedItemPosition(0);
            // Three days from now gives the repeat weekday; the wheels above set 8:00 AM, with AM
            // at position 0.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, 3);
            screen.findViewById(DAYS[day.get(Calendar.DAY_OF_WEEK) - 1]).performClick();
            screen.findViewById(R.id.imvBlue).performClick();
            screen.findViewById(R.id.btnOk).performClick();
            assertEquals(Alarms.today(3, 8, 0), Alarms.scheduled(Alarms.CONTENT).getTriggerAtMs());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static AlarmManageActivity_ open(Application app) {
        // Built from the generated intent builder and taken through setup, so the screen is
        // created, started and resumed before the test touches it.
        return Robolectric.buildActivity(AlarmManageActivity_.class, AlarmManageActivity_.intent(app).get()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and, 50 ms later, an up at the centre of the row whose txvTitle matches, so the
     * list's own touch handling reports the click. Only rows already laid out as children are
     * searched, and no match fails the test.
     */
    private static void tapRow(Activity activity, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcvContent);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.txvTitle)).getText().toString())) {
                float x = (row.getLeft() + row.getRight()) / 2f;
                float y = (row.getTop() + row.getBottom()) / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
