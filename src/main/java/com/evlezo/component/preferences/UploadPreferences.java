/*
 * Declares the single uploaded-version setting kept in shared preferences.
 */
package com.evlezo.component.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface UploadPreferences {
    String uploadedVersionCode();
}
