/*
 * Declares the alarm settings kept in shared preferences; AlarmPreferences_ gives typed read and
 * edit access to these keys.
 */
package com.evlezo.component.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AlarmPreferences {

    long id();

    int weekSetting();

    String musicName();

    int colorPosition();

    long nextAlarmMillis();
}
