/*
 * Typed access to app-wide settings stored in the private "AppPreferences" shared-preferences
 * file. Each reader returns a field bound to one key with a fixed default, and edit() returns an
 * editor over the same SharedPreferences whose methods use the same key strings. Readers and
 * editor are paired by these strings, including the spelling "ignoreSDPermession", so renaming a
 * key on one side alone would make reads and writes address different entries.
 */
package com.evlezo.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences_
        extends SharedPreferencesHelper {

    public AppPreferences_(Context context) {
        // Opens the same named private file for any Context, so every instance shares the stored
        // values.
        super(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE));
    }

    /**
     * The editor is built on the same SharedPreferences object, so what it writes is what the
     * readers here return.
     */
    public AppPreferencesEditor_ edit() {
        return new AppPreferencesEditor_(getSharedPreferences());
    }

    /**
     * An absent device name reads as the empty string.
     */
    public StringPrefField lastConnectedDevice() {
        return stringField("lastConnectedDevice", "");
    }

    public IntPrefField shakePosition() {
        return intField("shakePosition", 0);
    }

    public IntPrefField soundEffect() {
        return intField("soundEffect", 0);
    }

    /**
     * Both flags read false until something writes them, and the numeric fields read 0.
     */
    public BooleanPrefField ignoreAutoConnect() {
        return booleanField("ignoreAutoConnect", false);
    }

    public BooleanPrefField ignoreSDPermession() {
        return booleanField("ignoreSDPermession", false);
    }

    public LongPrefField shutDownMillis() {
        return longField("shutDownMillis", 0);
    }

    /**
     * Each editor method returns a field typed on this editor so several writes can be chained
     * before committing.
     */
    public static final class AppPreferencesEditor_
            extends EditorHelper<AppPreferencesEditor_> {

        AppPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AppPreferencesEditor_> lastConnectedDevice() {
            return stringField("lastConnectedDevice");
        }

        public IntPrefEditorField<AppPreferencesEditor_> shakePosition() {
            return intField("shakePosition");
        }

        public IntPrefEditorField<AppPreferencesEditor_> soundEffect() {
            return intField("soundEffect");
        }

        public BooleanPrefEditorField<AppPreferencesEditor_> ignoreAutoConnect() {
            return booleanField("ignoreAutoConnect");
        }

        public BooleanPrefEditorField<AppPreferencesEditor_> ignoreSDPermession() {
            return booleanField("ignoreSDPermession");
        }

        public LongPrefEditorField<AppPreferencesEditor_> shutDownMillis() {
            return longField("shutDownMillis");
        }
    }
}
