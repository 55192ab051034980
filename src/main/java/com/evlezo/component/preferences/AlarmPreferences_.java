/*
 * Typed access to the alarm settings stored in the private "AlarmPreferences" shared-preferences
 * file. Each reader method returns a field bound to one key with a fixed default, and edit()
 * returns an editor whose methods address the same keys. Values are read through the fields and
 * written through the editor chain, so the key strings in both halves must stay identical.
 */
package com.evlezo.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AlarmPreferences_
        extends SharedPreferencesHelper {

    public AlarmPreferences_(Context context) {
        // Every instance built from any Context opens this same named private file, so all
        // instances see the same values.
        super(context.getSharedPreferences("AlarmPreferences", Context.MODE_PRIVATE));
    }

    /**
     * The editor wraps the same SharedPreferences as this helper, so values it writes show up in
     * the readers below.
     */
    public AlarmPreferencesEditor_ edit() {
        return new AlarmPreferencesEditor_(getSharedPreferences());
    }

    public IntPrefField weekSetting() {
        // A missing key reads as the default given here: 0 for the numbers and the empty string
        // for musicName.
        return intField("weekSetting", 0);
    }

    public StringPrefField musicName() {
        return stringField("musicName", "");
    }

    public LongPrefField id() {
        return longField("id", 0);
    }

    public IntPrefField colorPosition() {
        return intField("colorPosition", 0);
    }

    public LongPrefField nextAlarmMillis() {
        return longField("nextAlarmMillis", 0);
    }

    /**
     * Each editor method names the same key as its reader, and each returns a field typed on this
     * editor so setters can be chained.
     */
    public static final class AlarmPreferencesEditor_
            extends EditorHelper<AlarmPreferencesEditor_> {

        AlarmPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<AlarmPreferencesEditor_> weekSetting() {
            return intField("weekSetting");
        }

        public StringPrefEditorField<AlarmPreferencesEditor_> musicName() {
            return stringField("musicName");
        }

        public LongPrefEditorField<AlarmPreferencesEditor_> id() {
            return longField("id");
        }

        public IntPrefEditorField<AlarmPreferencesEditor_> colorPosition() {
            return intField("colorPosition");
        }

        public LongPrefEditorField<AlarmPreferencesEditor_> nextAlarmMillis() {
            return longField("nextAlarmMillis");
        }
    }
}
