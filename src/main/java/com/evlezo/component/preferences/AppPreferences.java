/*
 * Declares the app-wide settings kept in shared preferences; AppPreferences_ gives typed read and
 * edit access to these keys.
 */
package com.evlezo.component.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AppPreferences {

    int shakePosition();

    boolean ignoreAutoConnect();

    boolean ignoreSDPermession();

    int soundEffect();

    String lastConnectedDevice();

    long shutDownMillis();
}
