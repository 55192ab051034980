/*
 * Checks AlarmSettingManager's scheduling against Robolectric's alarm manager. Each case stores an
 * alarm with setAlarm and reads back the trigger time of the CONTENT alarm, then compares it with
 * times built by the Alarms helpers. The week value passed to setAlarm keeps the repeat flag in
 * bit 0 and the weekday bits above it. The cases cover the nearest repeat day, a clock change, a
 * one-off alarm, and day numbers past Saturday mapping back onto the week's bits.
 */
package com.evlezo.utils;

import com.evlezo.Alarms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

import static com.evlezo.Alarms.dayBit;
import static com.evlezo.Alarms.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingManagerTest {
    /**
     * Bit 0 of the week value; set together with weekday bits, it makes the alarm repeat.
     */
    private static final int REPEAT = 1;
    /**
     * The last millisecond of a day: 24 * 3600000 - 1 = 86399999 ms.
     */
    private static final long END_OF_DAY = 24 * 3600000L - 1;

    /** Stores the alarm as the alarm screen does; the time its ALARM_CONTENT alarm is set for, or 0. */
    private static long scheduledFor(long stored, int week) {
        AlarmSettingManager manager = new AlarmSettingManager(RuntimeEnvironment.getApplication());
        // Cancelled first, so each of several calls within one test starts from no stored alarm.
        manager.cancelAlarm();
        manager.setAlarm(stored, week, 0, "", 1);
        ScheduledAlarm alarm = Alarms.scheduled(Alarms.CONTENT);
        // A missing CONTENT alarm is reported as 0, which the one-off test expects for a time that
        // has already passed.
        return alarm == null ? 0 : alarm.getTriggerAtMs();
    }

    @Test
    public void nextAlarmGoesToTheNearestRepeatDay() throws Exception {
        Alarms.awayFromEndOf(Calendar.DAY_OF_MONTH);
        long lastWeek = today(-7, 0, 0);
        // today's time (00:00) has passed: today is skipped for the next repeat day
        assertEquals(today(2, 0, 0), scheduledFor(lastWeek, dayBit(0) | dayBit(2) | REPEAT));
        // still ahead today (23:59:59.999): today, to the millisecond
        assertEquals(today(0, 0, END_OF_DAY), scheduledFor(lastWeek + END_OF_DAY, dayBit(0) | dayBit(2) | REPEAT));
        // across the week's end: today's weekday again in 7 days, yesterday's in 6
        assertEquals(today(7, 0, 0), scheduledFor(lastWeek, dayBit(0) | REPEAT));
        assertEquals(today(6, 0, 0), scheduledFor(lastWeek, dayBit(-1) | REPEAT));
        // a repeating alarm still ahead keeps its time
        assertEquals(today(3, 5, 0), scheduledFor(today(3, 5, 0), dayBit(1) | REPEAT));
    }

    @Test
    public void nextRepeatDayAfterAClockChangeKeepsItsLocalTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            Alarms.clocksForwardIn(2);
            Alarms.awayFromEndOf(Calendar.DAY_OF_MONTH);
            // 8:00 on the weekday three days on, a day after the clocks went forward
            assertEquals(today(3, 8, 0), scheduledFor(today(-7, 8, 0), dayBit(3) | REPEAT));
        } finally {
            // Restored in finally so the zone set up for the clock change does not leak into later
            // tests, even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void alarmWithoutRepeatDaysRingsOnce() {
        long inTwoDays = today(2, 5, 0);
        assertEquals(inTwoDays, scheduledFor(inTwoDays, 0));
        // A one-off time a minute in the past gets no CONTENT alarm, and haveNextAlarm then
        // reports that none is stored.
        assertEquals(0, scheduledFor(System.currentTimeMillis() - 60000, 0));
        assertFalse(new AlarmSettingManager(RuntimeEnvironment.getApplication()).haveNextAlarm());
    }

    @Test
    public void weekdayBitsWrapEveryWeek() {
        AlarmSettingManager manager = new AlarmSettingManager(RuntimeEnvironment.getApplication());
        // (1 << 7) is Sunday's bit: weekday d (Sunday 1 to Saturday 7) maps to bit 8 - d, so the
        // Saturday alarm below uses 1 << 1.
        manager.setAlarm(today(1, 0, 0), (1 << 7) | REPEAT, 0, "", 1);
        assertTrue(manager.isRepeatInWeekDay(Calendar.SUNDAY));
        // Day numbers past Saturday wrap by seven, so SUNDAY + 7 and SUNDAY + 14 still land on bit
        // 7.
        assertTrue(manager.isRepeatInWeekDay(Calendar.SUNDAY + 7));
        assertTrue(manager.isRepeatInWeekDay(Calendar.SUNDAY + 14));
        assertFalse(manager.isRepeatInWeekDay(Calendar.SATURDAY));
        manager.setAlarm(today(1, 0, 0), (1 << 1) | REPEAT, 0, "", 1);
        assertTrue(manager.isRepeatInWeekDay(Calendar.SATURDAY));
        assertTrue(manager.isRepeatInWeekDay(Calendar.SATURDAY + 7));
        assertFalse(manager.isRepeatInWeekDay(Calendar.SUNDAY + 7));
        assertFalse(manager.isRepeatInWeekDay(Calendar.MONDAY));
    }
}
