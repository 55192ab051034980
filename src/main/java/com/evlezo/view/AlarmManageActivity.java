/*
 * Screen for editing the single alarm kept by AlarmSettingManager: time on three wheels, repeat
 * weekdays, music and light color. init loads the stored settings into temp fields, and each click
 * changes only those fields and the views. Nothing is saved until btnOkClicked computes the next
 * trigger and passes everything to setAlarm. btnCancelClicked clears the stored alarm after a
 * confirmation. The weekday mask has the same layout as AlarmSettingManager: bit 0 is repeat, and
 * bits 7 to 1 are Sunday to Saturday.
 */
package com.evlezo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.blankj.utilcode.util.SizeUtils;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.utils.AlarmSettingManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.time.DateUtils;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.player.MusicInfo;

@EActivity(R.layout.activity_alarm_mange)
public class AlarmManageActivity extends BaseActivity {
    private static final String TAG = "TurnOnTimingActivity";
    /**
     * Request code for PickMusicActivity_; resultPick is bound to the same code.
     */
    public static final int REQUEST_PICK = 9;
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
    BGABadgeTextView txvSun, txvMon, txvTue, txvWed, txvThu, txvFri, txvSat;
    @ViewById
    TextView txvMusicName;
    @ViewById
    CircleImageView imvRed, imvGreen, imvBlue, imvYellow, imvWhite;
    @ViewById
    Button btnCancel;
    @ViewById
    Button btnOk;
    AlarmSettingManager settingManager;
    private MusicInfo currentInfo;
    int disabledColor, enabledColor;
    int borderWidth;
    long tempMusicId;
    String tempMusicName;
    /**
     * Working copy of the weekday mask. As a byte, the Sunday bit makes it negative: Sunday plus
     * repeat is 0x81, which is -127. It widens to an int with the upper bits set, which is
     * harmless because only bits 0 to 7 are tested.
     */
    byte tempSetting = 0;
    /**
     * Light color from 1 to 5, one more than its index in lightItems.
     */
    int tempColorPosition = 0;
    /**
     * Selected state of each weekday view, keyed by view id; a missing key reads false.
     */
    private SparseBooleanArray settingArray = new SparseBooleanArray();
    private CircleImageView[] lightItems;
    private Bitmap selector;
    List<String> amHourList = new ArrayList<>();
    List<String> pmHourList = new ArrayList<>();
    private BluetoothHelper btHelper;

    @AfterViews
    void init() {
        btHelper = AppApplication.getBtHelper(getContext());
        enabledColor = ContextCompat.getColor(getContext(), R.color.black);
        disabledColor = ContextCompat.getColor(getContext(), R.color.textNormalDisabled);
        borderWidth = SizeUtils.dp2px(2);
        settingManager = new AlarmSettingManager(getContext());
        lightItems = new CircleImageView[]{imvRed, imvGreen, imvBlue, imvYellow, imvWhite};
        tempSetting = (byte) settingManager.getWeekSetting();
        tempColorPosition = settingManager.getColorPosition();
        // A stored 0 means no color was chosen, so the first light is preselected.
        if (tempColorPosition == 0) {
            tempColorPosition = 1;
        }
        tempMusicName = ContentUtil.nullIfEmpty(settingManager.getMusicName());
        if (tempMusicName == null) {
            tempMusicName = getString(R.string.AlarmMusicDefault);
        }
        tempMusicId = settingManager.getId();
        // The wheels start at the stored alarm time while one is pending, otherwise at the current
        // time.
        Calendar calendar = Calendar.getInstance();
        if (settingManager.haveNextAlarm()) {
            calendar.setTimeInMillis(settingManager.getAlarmTime());
        }

        initWheelPicker(wpkAmPm, false, false);
        initWheelPicker(wpkHour, true, true);
        initWheelPicker(wpkMinute, true, true);
        wpkAmPm.setData(Arrays.asList("AM", "PM"));
        // Only the first 12 passes add hours. pmHourList holds 12, 1, ..., 11, so position p
        // stands for Calendar.HOUR p, with 0 shown as 12.
        for (int i = 0; i < 60; i++) {
            if (i < 12) {
                amHourList.add(String.valueOf(i));
                if (i == 0) {
                    pmHourList.add(String.valueOf(12));
                } else {
                    pmHourList.add(String.valueOf(i));
                }
            }
        }
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.valueOf(i));
        }
        int amPm = calendar.get(Calendar.AM_PM);
        wpkHour.setData(pmHourList);
        wpkMinute.setData(minuteList);
        wpkAmPm.setSelectedItemPosition(amPm);
        // Calendar.AM_PM is 0 or 1 and Calendar.HOUR runs 0 to 11, so both index the wheels
        // directly. Example: 19:05 selects PM, 7 and 5.
        wpkHour.setSelectedItemPosition(calendar.get(Calendar.HOUR));
        wpkMinute.setSelectedItemPosition(calendar.get(Calendar.MINUTE));
        selector = BitmapFactory.decodeResource(getResources(), R.drawable.ic_alarm_selector);
        initBadgeView();
        configMusic();
        // Cancel is enabled only while the stored alarm is still pending.
        btnCancel.setEnabled(settingManager.haveNextAlarm());
    }

    @OnActivityResult(REQUEST_PICK)
    void resultPick(int resultCode, @OnActivityResult.Extra("music info") MusicInfo info) {
        // Any other result code, such as a back press, keeps the previous music.
        if (resultCode == RESULT_OK) {
            currentInfo = info;
            tempMusicName = info.getTitle();
            tempMusicId = info.getId();
            configMusic();
        }
    }

    /**
     * Hour and minute wheels wrap around from their last item to their first; the AM/PM wheel does
     * not.
     */
    private void initWheelPicker(WheelPicker wpk, boolean isCyclic, boolean boldText) {
        wpk.setVisibleItemCount(5);
        wpk.setItemTextColor(Color.BLACK);
        wpk.setIndicator(true);
        wpk.setIndicatorColor(ContextCompat.getColor(getContext(), R.color.gray));
        wpk.setSameWidth(true);
        wpk.setCurtain(false);
        wpk.setAtmospheric(true);
        wpk.setItemTextSize(SizeUtils.dp2px(22));
        if (boldText) wpk.setTypeface(Typeface.DEFAULT_BOLD);
        if (isCyclic) {
            wpk.setCyclic(true);
        }
    }

    private void initBadgeView() {
        // `1 << 7` binds before `&`, so each test reads a single day bit. Only the selected days
        // are recolored and entered in settingArray.
        if ((tempSetting & 1 << 7) != 0) {
            settingArray.put(txvSun.getId(), true);
            txvSun.setTextColor(enabledColor);
        }
        if ((tempSetting & 1 << 6) != 0) {
            settingArray.put(txvMon.getId(), true);
            txvMon.setTextColor(enabledColor);
        }
        if ((tempSetting & 1 << 5) != 0) {
            settingArray.put(txvTue.getId(), true);
            txvTue.setTextColor(enabledColor);
        }
        if ((tempSetting & 1 << 4) != 0) {
            settingArray.put(txvWed.getId(), true);
            txvWed.setTextColor(enabledColor);
        }
        if ((tempSetting & 1 << 3) != 0) {
            settingArray.put(txvThu.getId(), true);
            txvThu.setTextColor(enabledColor);
        }
        if ((tempSetting & 1 << 2) != 0) {
            settingArray.put(txvFri.getId(), true);
            txvFri.setTextColor(enabledColor);
        }
        if ((tempSetting & 1 << 1) != 0) {
            settingArray.put(txvSat.getId(), true);
            txvSat.setTextColor(enabledColor);
        }
        // Borders the selected light; init has already replaced 0 with 1.
        if (tempColorPosition != 0) {
            lightItems[tempColorPosition - 1].setBorderWidth(borderWidth);
        }
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void txvMusicNameClicked() {
        // The chosen track comes back through resultPick.
        PickMusicActivity_.intent(getContext()).startForResult(REQUEST_PICK);
    }

    @Click
    void txvSunClicked() {
        configSetting(txvSun, 7);
    }

    @Click
    void txvMonClicked() {
        configSetting(txvMon, 6);
    }

    @Click
    void txvTueClicked() {
        configSetting(txvTue, 5);
    }

    @Click
    void txvWedClicked() {
        configSetting(txvWed, 4);
    }

    @Click
    void txvThuClicked() {
        configSetting(txvThu, 3);
    }

    @Click
    void txvFriClicked() {
        configSetting(txvFri, 2);
    }

    @Click
    void txvSatClicked() {
        configSetting(txvSat, 1);
    }

    /**
     * Each light passes its position, which is its index in lightItems plus one.
     */
    @Click
    void imvRedClicked() {
        configLight(imvRed, 1);
    }

    @Click
    void imvGreenClicked() {
        configLight(imvGreen, 2);
    }

    @Click
    void imvBlueClicked() {
        configLight(imvBlue, 3);
    }

    @Click
    void imvYellowClicked() {
        configLight(imvYellow, 4);
    }

    @Click
    void imvWhiteClicked() {
        configLight(imvWhite, 5);
    }

    @Click
    void btnCancelClicked() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.cancelAlarmConfirm)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clears the stored settings and the scheduled broadcast before the screen
                        // closes.
                        settingManager.cancelAlarm();
                        setShowResult(R.string.done);
                        finish();
                    }
                })
                .show();
    }

    @Click
    void btnOkClicked() {
        // Nothing is saved unless a Bluetooth device is connected.
        if (!btHelper.hasDeviceConnected()) {
            toast(R.string.connectDeviceFirst);
            return;
        }
        if (tempColorPosition == 0) {
            toast(R.string.noLightColorSelected);
            return;
        }
        Calendar alarmTime = getAlarmTime();
        long alarmMillis;
        // Without the repeat bit, the alarm is one-shot: today at the picked time, or the same
        // time tomorrow if that has passed. Example: at 08:00, a pick of 07:30 gives 07:30
        // tomorrow.
        if ((tempSetting & 1) == 0) {
            alarmMillis = alarmTime.getTimeInMillis();
            if (alarmMillis <= System.currentTimeMillis()) {
                alarmMillis += DateUtils.MILLIS_PER_DAY;
            }
            settingManager.setAlarm(alarmMillis, tempSetting, tempMusicId, tempMusicName, tempColorPosition);
        } else {
            // The same nearest-day search as AlarmSettingManager.calculateNextAlarmMillis, but run
            // on the unsaved tempSetting. Example: on Saturday (7), after the picked time, with
            // only Monday set, current goes to 8 (Sunday) and then 9 (Monday), so weekDiff is 2.
            alarmMillis = alarmTime.getTimeInMillis();
            int weekDiff = 0;
            int current = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // 当前星期
            if (alarmMillis <= System.currentTimeMillis()) { // 下一个时间为明天
                weekDiff = 1;
                current++;
            }
            while (!isRepeatInWeekDay(current)) { // 寻找当前设置里离今天最近的一天的星期
                current++;
                weekDiff++;
            }
            // addDays steps by calendar days, so the stored trigger keeps the picked local time.
            settingManager.setAlarm(DateUtils.addDays(alarmTime.getTime(), weekDiff).getTime(), tempSetting, tempMusicId, tempMusicName, tempColorPosition);
        }
        setShowResult(R.string.done);
        finish();
    }

    /**
     * dayBit is the day's bit: 7 for Sunday down to 1 for Saturday, matching 8 - DAY_OF_WEEK. Turning a
     * day on also sets the repeat bit.
     */
    private void configSetting(BGABadgeTextView badgeView, int dayBit) {
        int viewId = badgeView.getId();
        if (settingArray.get(viewId)) {
            settingArray.put(viewId, false);
            badgeView.setTextColor(disabledColor);
            tempSetting = (byte) (tempSetting & ~(1 << dayBit));
        } else {
            settingArray.put(viewId, true);
            badgeView.setTextColor(enabledColor);
            tempSetting = (byte) (tempSetting | (1 << dayBit));
            // Selecting any day makes the alarm repeating.
            tempSetting = (byte) (tempSetting | 1);
        }
        // When the last day is turned off, only the repeat bit remains. Clearing it makes the
        // alarm one-shot again, and no repeat mask is ever left without a day, which the day
        // search relies on.
        if (tempSetting == 1) {
            tempSetting = 0;
        }
        Log.i(TAG, " new config weekSetting: " + Integer.toBinaryString(tempSetting));
    }

    private void configLight(CircleImageView light, int colorPosition) {
        // Removes the border from every other light, so only the chosen one stays marked.
        for (CircleImageView v : lightItems) {
            if (light != v) {
                v.setBorderWidth(0);
            }
        }
        light.setBorderWidth(borderWidth);
        tempColorPosition = colorPosition;
    }

    private void configMusic() {
        txvMusicName.setText(tempMusicName);
    }

    /**
     * 根据选择器返回今天的闹钟时间
     *
     * @return Calendar对象(ms为0)
     */
    private Calendar getAlarmTime() {
        // Truncation clears hours and below, so seconds and milliseconds stay 0 and only AM_PM,
        // HOUR and MINUTE come from the wheels. Positions equal the values. Example: PM (1), the
        // item labelled 12 (0) and 30 give 12:30 today.
        Calendar alarmCalendar = DateUtils.truncate(Calendar.getInstance(), Calendar.DAY_OF_MONTH);
        alarmCalendar.set(Calendar.AM_PM, wpkAmPm.getCurrentItemPosition());
        alarmCalendar.set(Calendar.HOUR, wpkHour.getCurrentItemPosition());
        alarmCalendar.set(Calendar.MINUTE, wpkMinute.getCurrentItemPosition());
        return alarmCalendar;
    }

    /**
     * Reads tempSetting rather than the stored mask, because the edit is not saved until setAlarm.
     */
    public boolean isRepeatInWeekDay(int day) {
        day = day % 7;// 星期日为第1位
        day = (day == 0) ? 7 : day;// 星期六为7
        return (tempSetting & (1 << (8 - day))) != 0;
    }
}
