/*
 * Screen for a sleep timer: the user picks AM/PM, hour and minute on three wheels. Confirming does
 * four things: it sends the number of minutes left to the connected Bluetooth device, schedules a
 * broadcast alarm at that wall-clock time, tells MusicService to stop playback then, and stores
 * the target in preferences. init() restores a stored future target and resumes the countdown.
 * countTask redraws the remaining hours, minutes and seconds every second from shutDownMillis and
 * closes the screen once the target passes. Moving a wheel pauses it to preview the time until the
 * new selection. Cancelling reverses each confirm step.
 */
package com.evlezo.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.CountdownOffData;
import com.evlezo.component.preferences.AppPreferences_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang.time.DateUtils;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.player.MusicService;

/**
 * 睡眠辅助页面类
 */
@EActivity(R.layout.activity_sleep_assistant)
public class SleepAssistantActivity extends BaseActivity {

    private static final String TAG = "TurnOffTimingActivity";
    /**
     * btHelper is only asked whether a device is connected, and brHelper only sends packets. Both
     * come from AppApplication.getBtHelper.
     */
    private BluetoothHelper btHelper;
    private BluetoothHelper brHelper;
    /**
     * True while countTask keeps rescheduling itself. The wheel listener reads it to decide
     * whether to resume the live countdown after showing a preview. It is cleared on cancel and
     * when the target time passes.
     */
    private boolean countingDown = false;
    /**
     * Target epoch time in milliseconds, mirrored in appPref.shutDownMillis. It is 0 after a
     * cancel, and any value not in the future means no countdown is active.
     */
    private long shutDownMillis;

    @ViewById
    Toolbar barTitle;

    @ViewById
    TextView txvTitle;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    WheelPicker wpkAmPm;

    @ViewById
    WheelPicker wpkHour;

    @ViewById
    WheelPicker wpkMinute;

    @ViewById
    Button btnCancel;

    @ViewById
    Button btnOk;

    @ViewById
    TextView txvHour;

    @ViewById
    TextView txvMin;

    @ViewById
    TextView txvSec;

    @ViewById
    View panelCountDown;

    @ViewById
    TextView txvTips;

    @Pref
    AppPreferences_ appPref;

    @SystemService
    AlarmManager alarmManager;

    @AfterViews
    void init() {
        btHelper = AppApplication.getBtHelper(getContext());

        Calendar calendar = Calendar.getInstance();
        // A stored target later than now means a countdown is still active: resume counting,
        // preset the wheels to that target and allow cancelling. Otherwise the wheels start at the
        // current time and there is nothing to cancel.
        shutDownMillis = appPref.shutDownMillis().get();
        if (shutDownMillis > System.currentTimeMillis()) {
            postInMain(countTask);
            calendar.setTimeInMillis(shutDownMillis);
            btnCancel.setEnabled(true);
        } else {
            btnCancel.setEnabled(false);
        }

        brHelper = AppApplication.getBtHelper(context);

        // The AM/PM wheel neither loops nor uses bold text. The hour and minute wheels wrap
        // around.
        initWheelPicker(wpkAmPm, false, false);
        initWheelPicker(wpkHour, true, true);
        initWheelPicker(wpkMinute, true, true);

        wpkAmPm.setData(Arrays.asList("AM", "PM"));
        wpkAmPm.setSelectedItemPosition(calendar.get(Calendar.AM_PM));
        wpkAmPm.setOnItemSelectedListener(listener);

        // Position i matches Calendar.HOUR, which runs 0 to 11, with position 0 shown as 12. For
        // example, 12:30 PM has HOUR 0 and AM_PM 1, so it selects "12" and "PM".
        List<String> hourData = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            if (i == 0) {
                hourData.add(String.valueOf(12));
            } else {
                hourData.add(String.valueOf(i));
            }
        }
        // Minute positions equal their values 0 to 59, so the position doubles as the minute.
        List<String> minData = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minData.add(String.valueOf(i));
        }

        wpkHour.setData(hourData);
        wpkHour.setSelectedItemPosition(calendar.get(Calendar.HOUR));
        wpkHour.setOnItemSelectedListener(listener);

        wpkMinute.setData(minData);
        wpkMinute.setSelectedItemPosition(calendar.get(Calendar.MINUTE));
        wpkMinute.setOnItemSelectedListener(listener);

        initTxvTips();
    }

    @Override
    protected void onDestroy() {
        // countTask reposts itself every second. Clearing the handler stops it from touching views
        // after the activity is destroyed.
        getMainHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initWheelPicker(WheelPicker wheelPicker, boolean loop, boolean boldText) {
        wheelPicker.setItemTextColor(ContextCompat.getColor(getContext(), R.color.white));
        wheelPicker.setVisibleItemCount(5);
        wheelPicker.setIndicator(true);
        wheelPicker.setIndicatorColor(ContextCompat.getColor(getContext(), R.color.white));
        wheelPicker.setSameWidth(true);
        wheelPicker.setCurtain(false);
        wheelPicker.setAtmospheric(true);
        wheelPicker.setItemTextSize(SizeUtils.dp2px(22));
        if (boldText) {
            wheelPicker.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (loop) {
            wheelPicker.setCyclic(true);
        }
    }

    private void initTxvTips() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Places the tips text at 3.7/5 of the screen width, measured from the top. On a screen
        // 1080 px wide that is y = 799.2.
        txvTips.setY((float) (dm.widthPixels * 3.7 / 5));
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void btnCancelClicked() {
        // Nothing is cancelled without a connected device, because the device must also be told to
        // clear its own countdown.
        if (btHelper.hasDeviceConnected()) {
            new MaterialDialog.Builder(getContext())
                    .content(R.string.cancelCountDownConfirm)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Stops the countdown first so countTask cannot redraw the zeroed
                            // labels or finish the activity.
                            getMainHandler().removeCallbacksAndMessages(null);
                            txvHour.setText("00");
                            txvMin.setText("00");
                            txvSec.setText("00");
                            panelCountDown.setVisibility(View.GONE);

                            shutDownMillis = 0;
                            countingDown = false;
                            appPref.shutDownMillis().remove();

                            // A countdown of 0 minutes sent to the device clears its timer. The
                            // alarm is cancelled through a PendingIntent identical to the one used
                            // when it was set, and MusicService is given 0 as the stop time.
                            CountdownOffData countdownOffData = new CountdownOffData();
                            countdownOffData.setCountDownMin(0);
                            brHelper.sendData(countdownOffData.getPackageData());
                            alarmManager.cancel(getSleepTimeoutPI(context));
                            MusicService.startStopMusicAtTime(getContext(), 0);

                            btnCancel.setEnabled(false);
                            txvTips.setVisibility(View.GONE);
                            toast(R.string.done);
                        }
                    })
                    .show();
        } else {
            toast(R.string.connectDeviceFirst);
        }
    }

    @Click
    void btnOkClicked() {
        if (btHelper.hasDeviceConnected()) {
            Calendar calendar = updateSelectedCalendar();
            Calendar realTime = Calendar.getInstance();
            long millis = calendar.getTimeInMillis();
            long realMillis = realTime.getTimeInMillis();

            // Prevents dividing by 60000 from dropping a minute. Example: target 22:40:00.000 and
            // now 22:10:30.000 give a difference of 29.5 minutes, which would truncate to 29. The
            // adjustment moves the target to 22:40:30.005, so alarmMin becomes 30.
            millis = adjustTargetMillis(millis, realMillis);
            int alarmMin = (int) ((millis - realMillis) / 60000);
            LogUtils.i(TAG, alarmMin);

            CountdownOffData countdownOffData = new CountdownOffData();
            countdownOffData.setCountDownMin(alarmMin);
            brHelper.sendData(countdownOffData.getPackageData());

            shutDownMillis = millis;

            // The alarm call depends on platform level. Before KitKat, set() is exact. From KitKat
            // to Lollipop, setExact is used. From Marshmallow on, setExactAndAllowWhileIdle also
            // fires during Doze. Reusing the same PendingIntent replaces any alarm already set
            // with it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, shutDownMillis, getSleepTimeoutPI(context));
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, shutDownMillis, getSleepTimeoutPI(context));
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, shutDownMillis, getSleepTimeoutPI(context));
            }

            MusicService.startStopMusicAtTime(getContext(), shutDownMillis);

            // Starts the per-second countdown at once. The target is then persisted so init() can
            // resume the countdown if the screen is reopened.
            postInMain(countTask);
            appPref.shutDownMillis().put(millis);
            btnCancel.setEnabled(true);
        } else {
            toast(R.string.connectDeviceFirst);
        }
    }

    /**
     * 获取用户选择的倒计时时间
     * @return 须更新的时间
     */
    private Calendar updateSelectedCalendar() {
        // Wheel positions equal the Calendar AM_PM, HOUR and MINUTE values, so they are set
        // directly on a calendar that starts from the current time.
        int amPm = wpkAmPm.getCurrentItemPosition();
        int hour = wpkHour.getCurrentItemPosition();
        int min = wpkMinute.getCurrentItemPosition();

        Calendar calendar = Calendar.getInstance(); //获取当前时间
        Calendar realTime = Calendar.getInstance(); //获取当前时间作为现实时间

        calendar.set(Calendar.AM_PM, amPm);
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, min);

        DateUtils.truncate(calendar, Calendar.MINUTE);
        DateUtils.truncate(realTime, Calendar.MINUTE);

        // A selection not after the current time means the same clock time tomorrow. For example,
        // at 22:10, picking 9:00 PM gives 21:00 the next day.
        if (calendar.compareTo(realTime) <= 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        DateUtils.truncate(calendar, Calendar.MINUTE);
        return calendar;
    }

    /**
     * Any wheel change pauses the live countdown and shows the time from the start of the current
     * minute to the selection, with seconds fixed at 00. If a countdown was running, it resumes 2
     * s later and countTask overwrites the preview. Repeated changes within 2 s keep pushing the
     * resume back, because each change first removes the pending countTask.
     */
    private WheelPicker.OnItemSelectedListener listener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            getMainHandler().removeCallbacks(countTask, null);
            panelCountDown.setVisibility(View.VISIBLE);
            Calendar calendar = updateSelectedCalendar();
            Calendar realTime = Calendar.getInstance();
            DateUtils.truncate(realTime, Calendar.MINUTE);
            txvSec.setText("00");
            long millis = calendar.getTimeInMillis();
            long realMillis = realTime.getTimeInMillis();
            millis = adjustTargetMillis(millis, realMillis);
            updateCountDownText(millis, realMillis, false);
            if (countingDown) {
                postInMainDelayed(countTask, 2000);
            }
        }
    };

    /**
     * Remaining time is recomputed from the wall clock on each run rather than decremented, so a
     * late tick still shows the right value. When the target is reached, the flag is cleared and
     * the screen closes.
     */
    private final Runnable countTask = new Runnable() {
        @Override
        public void run() {
            long realMillis = System.currentTimeMillis();
            panelCountDown.setVisibility(View.VISIBLE);
            txvTips.setVisibility(View.VISIBLE);
            updateCountDownText(shutDownMillis, realMillis, true);
            if (System.currentTimeMillis() < shutDownMillis) {
                countingDown = true;
                postInMainDelayed(countTask, 1000);
            } else {
                countingDown = false;
                finish();
            }
        }
    };

    /**
     * Seconds are drawn only for the live countdown; the wheel preview sets its own seconds text.
     */
    private void updateCountDownText(long targetMillis, long realMillis, boolean sec) {
        txvHour.setText(getHourStr(targetMillis, realMillis));
        txvMin.setText(getMinStr(targetMillis, realMillis));
        if (sec) {
            txvSec.setText(getSecStr(targetMillis, realMillis));
        }
    }

    /**
     * Works on the millisecond offsets within each minute. If the target's offset is at or below
     * the current one, the target moves forward by the gap plus 5 ms, so the target minus now
     * becomes whole minutes plus 5 ms. Otherwise the target is returned unchanged.
     */
    private long adjustTargetMillis(long targetMillis, long realMillis) {
        long targetDiff = targetMillis % 60000;
        long realDiff = realMillis % 60000;
        if (targetDiff <= realDiff) {
            targetMillis += (realDiff - targetDiff + 5);
        }
        return targetMillis;
    }

    /**
     * Each part truncates toward zero. For 5,430,000 ms left: hours are 1.508, shown as "01";
     * minutes are 90.5 % 60, shown as "30"; and seconds are 5430 % 60, shown as "30".
     */
    private String getHourStr(long targetMillis, long realMillis) {
        float hourF = (targetMillis - realMillis) / 3600000f;
        int hour = (int) hourF;
        return String.format(Locale.getDefault(), "%02d", hour);
    }

    private String getMinStr(long targetMillis, long realMillis) {
        float f = (targetMillis - realMillis) / 60000f % 60;
        int min = (int) f;
        if (min == 60) min = 0;
        return String.format(Locale.getDefault(), "%02d", min);
    }

    private String getSecStr(long targetMillis, long realMillis) {
        float f = (targetMillis - realMillis) / 1000f % 60;
        int sec = (int) f;
        return String.format(Locale.getDefault(), "%02d", sec);
    }

    /**
     * Request code 0, the fixed action and FLAG_UPDATE_CURRENT make every call match the same
     * PendingIntent. That is what lets btnCancelClicked cancel the alarm set in btnOkClicked.
     */
    public static PendingIntent getSleepTimeoutPI(Context context) {
        String TURN_OFF = "me.evdenix.medionled.actions.ACTION_SLEEP_TIMEOUT";
        return PendingIntent.getBroadcast(context, 0, new Intent().setAction(TURN_OFF),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
