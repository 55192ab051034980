/*
 * Handles three broadcast actions. The alarm action starts, stops or leaves music in MusicService
 * according to the sound name, posts a repeating high-priority notification, switches the lamp on
 * in a chosen colour over Bluetooth, calls AlarmSettingManager.updateAlarmIfNecessary and, when
 * the app is in the foreground, opens AlarmDialog. The auto-disconnect action drops every
 * Bluetooth connection, and the sleep-timeout action broadcasts a local light-off request and
 * stops alarm music. Other actions, and intents with no action, do nothing.
 */
package com.evlezo.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.bluetooth.data.Enum.LightType;
import com.evlezo.bluetooth.data.Enum.UserDataAttr;
import com.evlezo.bluetooth.data.LightData;
import com.evlezo.utils.AlarmSettingManager;
import com.evlezo.view.AlarmDialog;

import me.evdenix.medionled.R;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.IntentKey;
import evdenix.me.player.MusicService;

/**
 * 闹钟提醒类,涉及LightData的修改
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals("me.evdenix.medionled.actions.ACTION_ALARM_CONTENT")) {

            // Missing extras default to 0. A sound id of 0 skips the stop-music tap action and
            // sets the dialog extra to false, and colour position 0 falls to the default white
            // branch of doOpenLight.
            long soundId = intent.getLongExtra("me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_ID", 0);//没有就默认
            int colorPosition = intent.getIntExtra("me.evdenix.medionled.extras.EXTRA_ALARM_COLOR_POSITION", 0);
            String soundName = intent.getStringExtra("me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_NAME");
            // Silence is detected by comparing the name with the localized resource string, and it
            // turns vibration off.
            boolean isSilentRingtone = context.getString(R.string.AlarmMusicSilent).equals(soundName);

            boolean vibrate = !isSilentRingtone;
            Intent stopMusicPlayIntent = new Intent(context, MusicService.class).setAction("me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC");

            Uri uri = null;
            // Null or the default name sets the system default alarm sound on the notification and
            // stops any music. The silent name only stops music and leaves no sound. Any other
            // name asks MusicService to play soundId.
            if (soundName != null && !soundName.equals(context.getString(R.string.AlarmMusicDefault))) {
                if (soundName.equals(context.getString(R.string.AlarmMusicSilent))) {
                    context.startService(stopMusicPlayIntent);
                }
                else {
                    Intent play = new Intent(context, MusicService.class)
                            .setAction("me.evdenix.medionled.actions.ACTION_ALARM_PLAY_MUSIC")
                            .putExtra("me.evdenix.medionled.extras.EXTRA_ALARM_SOUND_ID", soundId);
                    context.startService(play);
                }
            }
            else {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                context.startService(stopMusicPlayIntent);
            }

            LogUtils.i(TAG, "收到了闹钟的广播了, 声音种类为" + soundName);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.alarmNotification))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOnlyAlertOnce(false)
                    .setOngoing(false)
                    .setLights(0xffffff, 1000, 500)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true);

            if (uri != null) {
                builder.setSound(uri);
                LogUtils.i(TAG, "设置闹钟为默认声音");
            }

            // When a sound id is set, tapping the notification sends the stop-music action to
            // MusicService.
            if (soundId != 0) {
                //点击notification，停止音乐播放.
                Intent stopIntent = new Intent(context, MusicService.class).setAction("me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC");
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                LogUtils.i(TAG, "设置闹钟为播放音乐");
            }

            if (vibrate) {
                LogUtils.i(TAG, "设置闹钟为打开震动");
                builder.setVibrate(new long[]{0, 1000, 500});
            }

            Notification notification = builder.build();
            // FLAG_INSISTENT makes the notification audio repeat until the notification is
            // cancelled or the notification window is opened.
            notification.flags |= Notification.FLAG_INSISTENT;

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //先取消之前的
            manager.cancel(IntentKey.ALARM_NOTIFICATION_ID);
            manager.notify(IntentKey.ALARM_NOTIFICATION_ID, notification);

            doOpenLight(colorPosition, context);

            AlarmSettingManager alarmSettingManager = new AlarmSettingManager(context);
            alarmSettingManager.updateAlarmIfNecessary();

            // The dialog is shown only while the app is in the foreground, and showExtra is true
            // exactly when soundId is non-zero.
            if (AppUtils.isAppForeground()) {//在前台的话
                context.startActivity(new Intent(context, AlarmDialog.class).putExtra("showExtra", soundId == 0 ? false : true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        else if (action.equals("me.evdenix.medionled.actions.ACTION_DISCONNECT_AUTO")) {
            Toast.makeText(context, "Disconnect All", Toast.LENGTH_SHORT).show();
            BluetoothHelper bluetoothHelper = AppApplication.getBtHelper(context);
            bluetoothHelper.disconnectAll();//断开所有蓝牙
        }
        else if (action.equals("me.evdenix.medionled.actions.ACTION_SLEEP_TIMEOUT")) {

            // Light-off is requested through a local broadcast with the on/off extra set to false,
            // rather than by sending a frame here.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.evdenix.medionled.actions.ACTION_LIGHT_ON_OFF").putExtra("me.evdenix.medionled.actions.EXTRA_LIGHT_ON_OFF", false));
            //现在只关闭了闹钟音乐播放.
            context.startService(new Intent(context, MusicService.class).setAction("me.evdenix.medionled.actions.ACTION_ALARM_STOP_MUSIC"));
        }
    }

    /**
     * 对灯光数据进行设置,修改灯的类型已经开关等等。
     *
     * @param openType 灯类型
     * @param context 上下文
     */
    private void doOpenLight(int openType, Context context) {

        BluetoothHelper bluetoothHelper = AppApplication.getBtHelper(context);
        LightData data = AppApplication.getLightData(context);

        // Positions 1, 2 and 3 give pure red, green and blue on an RGB lamp; 4 gives full yellow,
        // and 5 or any other value full white, on the white/yellow channels. In every case
        // setLightMode(0) clears the custom flag without a database lookup before the colours are
        // written.
        switch (openType) {
            case 1:
                data.setLightType(LightType.TYPE_RGB);
                data.setLightMode(0);
                data.setDataValue(UserDataAttr.RED, (byte) 0xff);
                data.setDataValue(UserDataAttr.GREEN, (byte) 0x00);
                data.setDataValue(UserDataAttr.BLUE, (byte) 0x00);
                break;
            case 2:
                data.setLightType(LightType.TYPE_RGB);
                data.setLightMode(0);
                data.setDataValue(UserDataAttr.RED, (byte) 0x00);
                data.setDataValue(UserDataAttr.GREEN, (byte) 0xff);
                data.setDataValue(UserDataAttr.BLUE, (byte) 0x00);
                break;
            case 3:
                data.setLightType(LightType.TYPE_RGB);
                data.setLightMode(0);
                data.setDataValue(UserDataAttr.RED, (byte) 0x00);
                data.setDataValue(UserDataAttr.GREEN, (byte) 0x00);
                data.setDataValue(UserDataAttr.BLUE, (byte) 0xff);
                break;
            case 4:
                data.setLightType(LightType.TYPE_WY);
                data.setLightMode(0);
                //黄白比重100%黄
                data.setYellowPercent(1);
                break;
            case 5:
                data.setLightType(LightType.TYPE_WY);
                data.setLightMode(0);
                //黄白比重0%黄
                data.setYellowPercent(0);
                break;
            default:
                data.setLightType(LightType.TYPE_WY);
                data.setLightMode(0);
                //黄白比重0%黄
                data.setYellowPercent(0);
                break;
        }

        // Forced on because getDataValue reports 0 for every colour channel while the lamp is off.
        data.setOn(true);
        // The frame is built from the LightData object returned by AppApplication.getLightData,
        // whose fields this method has just changed.
        bluetoothHelper.sendData(data.getPackageData());
    }
}
