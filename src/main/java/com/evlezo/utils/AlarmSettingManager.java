/*
 * Keeps one alarm's settings in a preferences store and schedules that alarm with the system
 * AlarmManager. updateValue copies each stored value into a field. The getters, haveNextAlarm and
 * calculateNextAlarmMillis read only those fields, so they reflect the store as of the last
 * updateValue call. setAlarm writes, re-reads and schedules, in that order, and cancelAlarm clears
 * the store and removes the scheduled broadcast. The next trigger is either the stored one-shot
 * time or the nearest selected weekday at the stored time of day.
 */
package com.evlezo.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evlezo.component.preferences.AlarmPreferences_;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.time.DateUtils;

/**
 * 闹钟设置管理器
 */
public class AlarmSettingManager {
    private static final String TAG = "AlarmSettingManager";
    private Context context;
    private AlarmPreferences_ pref;
    private AlarmManager alarmManager;

    /**
     * Epoch milliseconds of the stored trigger. Once it lies in the past, a repeating alarm uses
     * only its time of day.
     */
    private long alarmTime;
    /**
     * Bit 0 marks repeat, and bits 7 down to 1 mark Sunday down to Saturday: the bit for Calendar
     * DAY_OF_WEEK d is 8 - d. Only these low eight bits are tested, so a value sign-extended from
     * a byte behaves the same.
     */
    private int weekSetting;
    private long id;
    private String musicName;
    private int colorPosition;

    public AlarmSettingManager(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pref = new AlarmPreferences_(context);
        updateValue();
    }

    /**
     * Runs from the constructor and after the write in setAlarm. cancelAlarm does not call it, so
     * after a cancel the fields keep their earlier values until it runs again.
     */
    public void updateValue() {
        alarmTime = pref.nextAlarmMillis().get();
        weekSetting = pref.weekSetting().get();
        id = pref.id().get();
        musicName = pref.musicName().get();
        colorPosition = pref.colorPosition().get();
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public int getWeekSetting() {
        return weekSetting;
    }

    public long getId() {
        return id;
    }

    public String getMusicName() {
        return musicName;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    /**
     * True for a one-shot time still ahead, and for any repeat setting even when its stored time
     * has passed.
     */
    public boolean haveNextAlarm() {
        return alarmTime > System.currentTimeMillis() || haveRepeat();
    }

    /**
     * 计算下次设置时间，仅在{@link AlarmSettingManager#haveNextAlarm()}返回true时调用
     */
    public long calculateNextAlarmMillis() {
        // A future stored time is returned as is, for repeat settings too.
        if (alarmTime > System.currentTimeMillis()) {
            return alarmTime;
        }
        long alarTimeToday = getTodayRelativeAlarmTime();
        int weekDiff = 0;
        int current = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // 当前星期
        // Example: today is Wednesday (4) and 07:00 has already passed, so the search starts at
        // Thursday (5) with weekDiff 1.
        if (alarTimeToday <= System.currentTimeMillis()) { // 下一个时间为明天
            weekDiff = 1;
            current++;
        }
        // Continuing the example with only the Friday bit set: 5 fails, 6 (Friday, bit 2) matches,
        // weekDiff becomes 2 and the result is Friday 07:00. The loop expects at least one day
        // bit; the activity's configSetting turns a lone repeat bit into 0.
        while (!isRepeatInWeekDay(current)) { // 寻找当前设置里离今天最近的一天的星期
            current++;
            weekDiff++;
        }
        // Calendar days, not fixed 24 h steps, so the alarm keeps its local time across a daylight
        // saving change.
        return DateUtils.addDays(new Date(alarTimeToday), weekDiff).getTime();
    }

    public boolean haveRepeat() {
        return (weekSetting & 1) != 0;
    }

    public boolean isRepeatInWeekDay(int day) {
        // Maps DAY_OF_WEEK values, including the 8 reached after Saturday, onto 1..7. 8 % 7 gives
        // 1 (Sunday again) and 7 % 7 gives 0, which is set back to 7, so Sunday tests bit 7 and
        // Saturday bit 1.
        day = day % 7;// 星期日为第1位
        day = (day == 0) ? 7 : day;// 星期六为7
        return (weekSetting & (1 << (8 - day))) != 0;
    }

    public long getTodayRelativeAlarmTime() {
        Calendar alarmTimeCalendar = GregorianCalendar.getInstance();
        alarmTimeCalendar.setTimeInMillis(alarmTime);
        // Truncating to the day clears hours and everything below before the four fields are
        // copied in, so only the time of day of alarmTime carries over to today's date.
        Calendar now = DateUtils.truncate(Calendar.getInstance(), Calendar.DAY_OF_MONTH);
        now.set(Calendar.HOUR_OF_DAY, alarmTimeCalendar.get(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, alarmTimeCalendar.get(Calendar.MINUTE));
        now.set(Calendar.SECOND, alarmTimeCalendar.get(Calendar.SECOND));
        now.set(Calendar.MILLISECOND, alarmTimeCalendar.get(Calendar.MILLISECOND));
        return now.getTimeInMillis();
    }

    public void setAlarm(long alarmTime, int weekSetting, long musicId, String musicName, int colorPosition) {
        pref.edit()
            .nextAlarmMillis().put(alarmTime)
            .weekSetting().put(weekSetting)
            .id().put(musicId)
            .musicName().put(musicName)
            .colorPosition().put(colorPosition)
            .apply();
        // Re-read what was just written so that updateAlarmIfNecessary schedules the new values.
        updateValue();
        updateAlarmIfNecessary();
    }

    /**
     * 更新闹钟，如果没有需要更新的，则不做操作
     */
    public void updateAlarmIfNecessary() {
        // For a one-shot time already past, nothing is scheduled.
        if (haveNextAlarm()) {
            long nextAlarmMillis = calculateNextAlarmMillis();
            // From M on, setExactAndAllowWhileIdle can fire during Doze. KitKat through L use
            // setExact, since plain set may be deferred there; older versions use set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmMillis, getAlarmPI());
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmMillis, getAlarmPI());
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmMillis, getAlarmPI());
            }
        }
    }

    public void cancelAlarm() {
        pref.clear();
        // The PendingIntent matches the scheduled one, because extras are ignored when intents are
        // compared, so this removes it.
        alarmManager.cancel(getAlarmPI());
    }

    // 返回新的PendingIntent
    private PendingIntent getAlarmPI() {
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent with its extras
        // replaced, so a new schedule replaces the previous alarm instead of adding a second one.
        return PendingIntent.getBroadcast(context, 0, getAlarmIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 返回新的Intent
    private Intent getAlarmIntent() {
        return new Intent().setAction("me.evdenix.medionled.actions.ACTION_ALARM_CONTENT")
                .putExtra("me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_ID", id)
                .putExtra("me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_NAME", musicName)
                .putExtra("me.evdenix.medionled.extras.EXTRA_ALARM_COLOR_POSITION", colorPosition);
    }
}
