package evdenix.me.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import me.evdenix.medionled.R;

/**
 * Tells the user that a permission was refused for good and offers the app's settings page,
 * where it can still be granted. The settings page is started for a result with the given
 * request code, so the caller can check the permission again when the user comes back.
 */
public class PermissionSettingDialog {

    public static Builder build(Activity activity, int requestCode) {
        return new Builder(activity, activity, null, requestCode);
    }

    public static Builder build(Fragment fragment, int requestCode) {
        return new Builder(fragment.getActivity(), null, fragment, requestCode);
    }

    public static class Builder {

        private final MaterialDialog.Builder dialog;

        private Builder(final Context context, final Activity activity, final Fragment fragment, final int requestCode) {
            dialog = new MaterialDialog.Builder(context)
                    .title(R.string.tips)
                    .positiveText(R.string.allow)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null));
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, requestCode);
                            } else {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    });
        }

        public Builder theme(Theme theme) {
            dialog.theme(theme);
            return this;
        }

        public Builder content(@StringRes int contentRes) {
            dialog.content(contentRes);
            return this;
        }

        /**
         * Text of the "never" button; null leaves the button out.
         */
        public Builder neverText(CharSequence text) {
            dialog.neutralText(text);
            return this;
        }

        public Builder neverText(@StringRes int textRes) {
            dialog.neutralText(textRes);
            return this;
        }

        public Builder onNever(MaterialDialog.SingleButtonCallback callback) {
            dialog.onNeutral(callback);
            return this;
        }

        public MaterialDialog show() {
            return dialog.show();
        }
    }
}
