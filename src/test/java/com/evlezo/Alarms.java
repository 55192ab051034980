package com.evlezo;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.apache.commons.lang.time.DateUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: the alarms the app has scheduled, found by the action of the broadcast they send,
 * and the wall clock the alarm rules count from (these tests run on the real time of day).
 */
public final class Alarms {
    public static final String CONTENT = "me.evdenix.medionled.actions.ACTION_ALARM_CONTENT";
    public static final String SLEEP_TIMEOUT = "me.evdenix.medionled.actions.ACTION_SLEEP_TIMEOUT";

    public static ShadowAlarmManager manager() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The one scheduled alarm whose broadcast has this action, or null. */
    public static ScheduledAlarm scheduled(String action) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : manager().getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertNull("a second alarm for " + action, found);
                found = alarm;
            }
        }
        return found;
    }

    /** Fires the scheduled alarm of this action as the system does, then runs the receivers. */
    public static void fire(String action) {
        ScheduledAlarm alarm = scheduled(action);
        assertNotNull("no alarm for " + action, alarm);
        manager().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (5 s at most) until the next boundary of the field (Calendar.MINUTE or DAY_OF_MONTH) is
     * at least 5 s away, so that the test's clock readings and the app's fall in the same minute or day.
     */
    public static void awayFromEndOf(int field) throws InterruptedException {
        long left = DateUtils.ceiling(Calendar.getInstance(), field).getTimeInMillis() - System.currentTimeMillis();
        if (left < 5000) {
            Thread.sleep(left + 20);
        }
    }

    /** The start of today plus the days, hours and milliseconds given, local time. */
    public static long today(int days, int hours, long millis) {
        Calendar day = DateUtils.truncate(Calendar.getInstance(), Calendar.DAY_OF_MONTH);
        day.add(Calendar.DAY_OF_MONTH, days);
        day.add(Calendar.HOUR_OF_DAY, hours);
        return day.getTimeInMillis() + millis;
    }

    /**
     * Makes the default zone one at GMT whose clocks go forward an hour at 02:00 on the day the given
     * days after today, and back half a year later. The caller restores the zone it had.
     */
    public static void clocksForwardIn(int days) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, days);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 180);
        TimeZone.setDefault(new SimpleTimeZone(0, "GMT with summer time",
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000));
    }

    /** The AlarmSettingManager bit of the weekday that lies the given days after today. */
    public static int dayBit(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return 1 << (8 - day.get(Calendar.DAY_OF_WEEK));
    }
}
