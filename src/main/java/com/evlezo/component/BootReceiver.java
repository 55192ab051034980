/*
 * On any broadcast it receives, builds an AlarmSettingManager and calls updateAlarmIfNecessary,
 * the same call AlarmReceiver makes after an alarm fires.
 */
package com.evlezo.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlezo.utils.AlarmSettingManager;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmSettingManager alarmSettingManager = new AlarmSettingManager(context);
        alarmSettingManager.updateAlarmIfNecessary();
    }
}
