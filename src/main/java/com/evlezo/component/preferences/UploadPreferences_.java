/*
 * Typed access to one string setting stored in the private "UploadPreferences" shared-preferences
 * file. The reader returns a field with an empty-string default, and edit() returns an editor over
 * the same SharedPreferences that writes under the identical key, so the two must keep matching
 * key strings.
 */
package com.evlezo.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UploadPreferences_
        extends SharedPreferencesHelper {

    public UploadPreferences_(Context context) {
        // Any Context opens this same named private file, so all instances share one stored value.
        super(context.getSharedPreferences("UploadPreferences", Context.MODE_PRIVATE));
    }

    public UploadPreferencesEditor_ edit() {
        return new UploadPreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField uploadedVersionCode() {
        // Before anything is written, the version code reads as the empty string.
        return stringField("uploadedVersionCode", "");
    }

    public static final class UploadPreferencesEditor_
            extends EditorHelper<UploadPreferencesEditor_> {

        UploadPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UploadPreferencesEditor_> uploadedVersionCode() {
            return stringField("uploadedVersionCode");
        }
    }
}
