/*
 * Main light-control screen: the color disk, two vertical seek bars and seven preset buttons each
 * edit one shared LightData and send the result of getPackageData through the BluetoothHelper.
 * init runs once the views are bound and must set data, btHelper and settingManager before any
 * listener can fire. onStart syncs the disk's on/off state and the timer entry's color with stored
 * alarms, and a local broadcast can change the on/off state from outside. Other entries open the
 * player, sleep, alarm and effect screens, or save the current colors as a CustomLightMode record.
 */
package com.evlezo.view;

import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.Enum.LightType;
import com.evlezo.bluetooth.data.Enum.UserDataAttr;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.component.widget.ColorPickerView;
import com.evlezo.db.CustomLightMode;
import com.evlezo.utils.AlarmSettingManager;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseFragment;

@EFragment(R.layout.fragment_control)
public class ControlFragment extends BaseFragment {

    private static final String TAG = "ControlFragment";

    /**
     * Passed to AlarmManageActivity_ together with getContext(), which is an Activity, so the
     * result for 97 reaches the host activity's onActivityResult, not this fragment.
     */
    public static final int REQUEST_ALARM = 97;

    /**
     * Shared instance from AppApplication that every control mutates in place before sending, so
     * values set by one control stay set for the next send from another.
     */
    private LightData data;

    private BluetoothHelper btHelper;

    private AlarmSettingManager settingManager;

    @ViewById
    Toolbar barTitle;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    TextView txvTitle;
    @ViewById
    ImageView imbActionRight;

    @ViewById
    ViewGroup panelSecondary;
    @ViewById
    ImageButton btnControlColor1;
    @ViewById
    ImageButton btnControlColor2;
    @ViewById
    ImageButton btnControlColor3;
    @ViewById
    ImageButton btnControlColor4;
    @ViewById
    ImageButton btnControlColor5;
    @ViewById
    ImageButton btnControlColor6;
    @ViewById
    ImageButton btnControlColor7;
    @ViewById
    VerticalSeekBar vsbBrightness;
    @ViewById
    RadioGroup rgpControlType;
    @ViewById
    RadioButton rbnControlFan;
    @ViewById
    RadioButton rbnControlLight;
    @ViewById
    View panelLightControl;
    @ViewById
    ColorPickerView cpvDisk;
    @ViewById
    View panelFanControl;
    @ViewById
    VerticalSeekBar vsbTemper;
    @ViewById
    TextView txvZZZ;
    @ViewById
    TextView txvTimer;
    @ViewById
    TextView txvEffect;
    @ViewById
    TextView txvSave;

    private int currentTabId = R.id.rbnControlLight;

    /**
     * One timestamp serves both seek bars, so a send from either bar also holds back the other for
     * the next 150 ms.
     */
    private long lastSampleMillis;

    /**
     * Swaps the left toolbar icon between back and drawer so it follows the drawer state while
     * registered.
     */
    private DrawerLayout.SimpleDrawerListener listener = new DrawerLayout.SimpleDrawerListener() {

        @Override
        public void onDrawerOpened(View drawerView) {
            imbActionLeft.setImageResource(R.drawable.ic_action_back2_selector);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            imbActionLeft.setImageResource(R.drawable.ic_action_drawer_selector);
        }

    };

    /**
     * The drawer listener is registered while this tab is shown and removed when it is left.
     */
    @Override
    public void customizeActionBar() {
        ((HomeActivity) getHostActivity()).addDrawerListener(listener);
    }

    /**
     * Removes the same listener object that customizeActionBar added; both methods cast the host
     * to HomeActivity and throw ClassCastException for any other host.
     */
    @Override
    public void clearActionBar() {
        ((HomeActivity) getHostActivity()).removeDrawerListener(listener);
    }

    /**
     * onColorChanged and onColorPicked do the same work: switch to RGB, apply
     * resetModeWhenColorControl, then write the three channels. Color.red and the others return 0
     * to 255, and the byte cast keeps the bit pattern; for example, 200 is stored as -56 (0xC8).
     */
    private ColorPickerView.Callback colorListener = new ColorPickerView.Callback() {

        @Override
        public void onColorChanged(int color) {
            data.setLightType(LightType.TYPE_RGB);
            data.resetModeWhenColorControl();

            data.setDataValue(UserDataAttr.RED, (byte) Color.red(color));
            data.setDataValue(UserDataAttr.GREEN, (byte) Color.green(color));
            data.setDataValue(UserDataAttr.BLUE, (byte) Color.blue(color));

            btHelper.sendData(data.getPackageData());
        }

        @Override
        public void onColorPicked(int color) {
            data.setLightType(LightType.TYPE_RGB);
            data.resetModeWhenColorControl();

            data.setDataValue(UserDataAttr.RED, (byte) Color.red(color));
            data.setDataValue(UserDataAttr.GREEN, (byte) Color.green(color));
            data.setDataValue(UserDataAttr.BLUE, (byte) Color.blue(color));

            btHelper.sendData(data.getPackageData());
        }

        @Override
        public void onCenterClick(boolean isON) {
            // Turning on changes only the flag; turning off also forces mode 0 before the send.
            data.setOn(isON);
            // no light mode on
            if (!isON) {
                data.setLightMode(0);
            }
            btHelper.sendData(data.getPackageData());
        }

    };

    private RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
            // Only the light panel reacts to the tab; panelFanControl's visibility is not touched
            // here.
            panelLightControl.setVisibility(id == R.id.rbnControlLight ? View.VISIBLE : View.GONE);
        }

    };

    @AfterViews
    void init() {
        // The three shared objects are assigned before any listener is registered below, because
        // every callback dereferences data and btHelper.
        settingManager = new AlarmSettingManager(getContext());
        btHelper = AppApplication.getBtHelper(getContext());
        data = AppApplication.getLightData(getContext());

        rgpControlType.setOnCheckedChangeListener(tabChangeListener);
        // The tab group is hidden and the plain title is shown in its place.
        rgpControlType.setVisibility(View.GONE);
        txvTitle.setVisibility(View.VISIBLE);
        cpvDisk.setCallback(colorListener);
        initSeekBarListeners();
    }

    @Override
    public void onStart() {
        // Runs each time the fragment starts again, for example after returning from the alarm
        // screen, so the timer color is recomputed; settingManager already exists because init
        // runs before onStart.
        updateCenterStatus();
        updateTimerColor();
        super.onStart();
    }

    @Receiver(actions = "me.evdenix.medionled.actions.ACTION_LIGHT_ON_OFF", local = true)
    void receiveLightOnOff(@Receiver.Extra("me.evdenix.medionled.actions.EXTRA_LIGHT_ON_OFF") boolean isON) {
        // Until the disk is bound, the broadcast is ignored entirely, including the data update.
        if (cpvDisk != null) {
            // set on/off outer, should update inner status.
            data.setOn(isON);
            updateCenterStatus();
        }
    }

    private void initSeekBarListeners() {
        vsbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send, at most once per 150 ms. With moves 100, 200 and 260 ms
                // after the last send, 100 is skipped, 200 is sent, and 260 is skipped again.
                // onStopTrackingTouch always sends the final position, so the throttle cannot lose
                // the last value.
                if (fromUser) {
                    long currentMillis = System.currentTimeMillis();
                    if (currentMillis - lastSampleMillis > 150L) {
                        lastSampleMillis = currentMillis;

                        // Both brightness fields get the same level and the light type is left as
                        // it was.
                        data.setBright((byte) progress);
                        data.setWyBright((byte) progress);

                        btHelper.sendData(data.getPackageData());
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                data.setBright((byte) seekBar.getProgress());
                data.setWyBright((byte) seekBar.getProgress());
                btHelper.sendData(data.getPackageData());
            }

        });
        vsbTemper.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    long currentMillis = System.currentTimeMillis();
                    if (currentMillis - lastSampleMillis > 150L) {
                        lastSampleMillis = currentMillis;

                        // Unlike the brightness bar, the temperature bar forces white/yellow mode
                        // before setting the mix.
                        data.setLightType(LightType.TYPE_WY);
                        data.resetModeWhenTemperControl();

                        // Progress is inverted into a fraction: progress 30 gives (100 - 30) / 100
                        // = 0.7 yellow, progress 100 gives 0.0 and progress 0 gives 1.0, the same
                        // values the two white presets use.
                        data.setYellowPercent((100 - progress) / 100f);
                        btHelper.sendData(data.getPackageData());
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                data.setLightType(LightType.TYPE_WY);
                data.resetModeWhenTemperControl();

                data.setYellowPercent((100 - seekBar.getProgress()) / 100f);
                btHelper.sendData(data.getPackageData());
            }

        });
    }

    @Click
    void imbActionRightClicked() {
        // Started through the host activity, so the player result arrives at the activity's
        // onActivityResult under HomeActivity.REQUEST_PLAYER.
        getHostActivity().startActivityForResult(PlayerActivity_.intent(getContext()).get(), HomeActivity.REQUEST_PLAYER);
    }

    @Click
    void imbActionLeftClicked() {
        // Does nothing when hosted by anything other than HomeActivity.
        if (getHostActivity() instanceof HomeActivity) {
            ((HomeActivity) getHostActivity()).showDrawer();
        }
    }

    @Click
    void txvZZZClicked() {
        SleepAssistantActivity_.intent(getContext()).start();
    }

    @Click
    void txvTimerClicked() {
        AlarmManageActivity_.intent(getContext()).startForResult(REQUEST_ALARM);
    }

    @Click
    void txvEffectClicked() {
        LightEffectActivity_.intent(getContext()).start();
    }

    @Click
    void txvSaveClicked() {
        // The save action sits on the negative button, which is labeled with the ok string, while
        // the positive button, labeled cancel, only dismisses. With autoDismiss(false) and no
        // preselection (-1), pressing ok with nothing chosen shows a toast and leaves the dialog
        // open.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.theme(Theme.DARK).title(R.string.selectSaveMode).items(R.array.canSavedModeList)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        return false;
                    }
                }).autoDismiss(false).negativeText(R.string.ok).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                int selectedIndex = dialog.getSelectedIndex();
                if (selectedIndex == -1) {
                    toast(getString(R.string.selectModeToSave));
                } else {
                    int mode = 0;
                    // List position 0 gives mode 8, 1 gives 9, 2 gives 10 and 3 gives 13; any
                    // other position keeps mode 0.
                    switch (selectedIndex) {
                        case 0:
                            mode = 8;
                            break;
                        case 1:
                            mode = 9;
                            break;
                        case 2:
                            mode = 10;
                            break;
                        case 3:
                            mode = 13;
                            break;
                        default:
                            break;
                    }
                    // Copies the current shared LightData values into a new record and calls
                    // save() on it before the dialog closes.
                    CustomLightMode lightMode = new CustomLightMode();
                    lightMode.setMode(mode);
                    lightMode.setRed(data.getRed());
                    lightMode.setGreen(data.getGreen());
                    lightMode.setBlue(data.getBlue());
                    lightMode.setBright(data.getBright().byteValue());
                    lightMode.setWhite(data.getWhite());
                    lightMode.setYellow(data.getYellow());
                    lightMode.setLightType(data.getLightType());
                    lightMode.save();

                    dialog.dismiss();
                }
            }
        }).positiveText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        MaterialDialog dialog = builder.build();
        // Only the negative (ok) button drops the all-caps styling.
        dialog.getActionButton(DialogAction.NEGATIVE).setAllCapsCompat(false);
        dialog.show();
    }

    // Red
    @Click
    void btnControlColor1Clicked() {
        sendPresetColor((byte) 0xFF, (byte) 0, (byte) 0);
    }

    // Orange
    @Click
    void btnControlColor2Clicked() {
        sendPresetColor((byte) 0xFF, (byte) 0x98, (byte) 0);
    }

    // Green
    @Click
    void btnControlColor3Clicked() {
        sendPresetColor((byte) 0, (byte) 0xFF, (byte) 0);
    }

    // Cyan
    @Click
    void btnControlColor4Clicked() {
        sendPresetColor((byte) 0, (byte) 0xBC, (byte) 0xD4);
    }

    // Blue
    @Click
    void btnControlColor5Clicked() {
        sendPresetColor((byte) 0, (byte) 0, (byte) 0xFF);
    }

    /**
     * Shared by the five RGB presets: turns the light on and refreshes the disk before sending,
     * sets mode 0, writes the channels and sets both brightness fields to 100. Channel values
     * above 0x7F arrive as negative bytes with the same bits; for example, orange's 0x98 is -104.
     */
    private void sendPresetColor(byte red, byte green, byte blue) {
        data.setOn(true);
        updateCenterStatus();

        data.setLightType(LightType.TYPE_RGB);
        data.setLightMode(0);
        data.setDataValue(UserDataAttr.RED, red);
        data.setDataValue(UserDataAttr.GREEN, green);
        data.setDataValue(UserDataAttr.BLUE, blue);
        data.setBright((byte) 100);
        data.setWyBright((byte) 100);
        btHelper.sendData(data.getPackageData());
    }

    // Full yellow (warm) white
    @Click
    void btnControlColor6Clicked() {
        data.setOn(true);
        updateCenterStatus();

        // Same steps as sendPresetColor, but in white/yellow mode with the mix fully yellow;
        // btnControlColor7 differs only in using a mix of 0.0.
        data.setLightType(LightType.TYPE_WY);
        data.setLightMode(0);
        data.setYellowPercent(1.0D);
        data.setBright((byte) 100);
        data.setWyBright((byte) 100);
        btHelper.sendData(data.getPackageData());
    }

    // No yellow (cold) white
    @Click
    void btnControlColor7Clicked() {
        data.setOn(true);
        updateCenterStatus();

        data.setLightType(LightType.TYPE_WY);
        data.setLightMode(0);
        data.setYellowPercent(0.0D);
        data.setBright((byte) 100);
        data.setWyBright((byte) 100);
        btHelper.sendData(data.getPackageData());
    }

    private void updateCenterStatus() {
        // Skips the work until the disk is bound; postInvalidate schedules a redraw so the new
        // on/off state is shown.
        if (cpvDisk != null) {
            cpvDisk.setON(data.isOn());
            cpvDisk.postInvalidate();
        }
    }

    private void updateTimerColor() {
        // updateValue runs first, so haveNextAlarm is evaluated on refreshed values.
        settingManager.updateValue();
        boolean haveNextAlarm = settingManager.haveNextAlarm();
        // The text color and the start-side icon switch together: green ones when haveNextAlarm is
        // true, white otherwise.
        txvTimer.setTextColor(ContextCompat.getColor(getContext(),
                haveNextAlarm ? R.color.appTabGreen : R.color.white));
        txvTimer.setCompoundDrawablesRelativeWithIntrinsicBounds(haveNextAlarm ? R.drawable.ic_control_timer_green
                : R.drawable.ic_control_timer, 0, 0, 0);
    }

    @Override
    public float getFragmentIndex() {
        return 1.0f;
    }

}
