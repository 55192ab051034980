package evdenix.me.base.component;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evlezo.component.preferences.UploadPreferences_;
import com.evlezo.net.AppUpdateService;
import com.evlezo.net.AppUploadInfo;
import com.evlezo.net.AppVersionInfo;
import com.evlezo.utils.AlarmSettingManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Background work started at launch: reports a newly installed version to the update server and
 * re-arms the wake-up alarm. Each action runs on the IntentService worker thread.
 */
public class AppService extends IntentService {

    private static final String TAG = "AppService";

    /**
     * System property with the update server's base URL (ending in "/"); unset, the app uses
     * AppUpdateService.BASE_URL.
     */
    public static final String UPDATE_URL_PROPERTY = "medionled.updateUrl";

    public AppService() {
        super("AppService");
    }

    public static void startUploadUpdateInApp(Context context) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction(IntentKey.ACTION_UPLOAD_UPDATE_IN_APP);
        context.startService(intent);
    }

    public static void startSettingAlarm(Context context) {
        Intent intent = new Intent(context, AppService.class);
        intent.setAction(IntentKey.ACTION_SETTING_ALARM);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (IntentKey.ACTION_UPLOAD_UPDATE_IN_APP.equals(action)) {
            uploadUpdate();
        } else if (IntentKey.ACTION_SETTING_ALARM.equals(action)) {
            new AlarmSettingManager(this).updateAlarmIfNecessary();
        }
    }

    /**
     * Reports the installed version once: the stored code changes only after the server has
     * accepted the report, so a failed report is tried again at the next launch.
     */
    private void uploadUpdate() {
        UploadPreferences_ pref = new UploadPreferences_(this);
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        String versionCode = String.valueOf(info.versionCode);
        if (versionCode.equals(pref.uploadedVersionCode().get())) {
            return;
        }
        AppUpdateService service = new Retrofit.Builder()
                .baseUrl(System.getProperty(UPDATE_URL_PROPERTY, AppUpdateService.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(AppUpdateService.class);
        try {
            AppVersionInfo record = service.checkVersion(AppUpdateService.PLATFORM, info.versionName,
                    AppUpdateService.APP_ID).toBlocking().single();
            if (record.getStatus() != 1) {
                Log.w(TAG, "no version record for " + info.versionName);
                return;
            }
            AppUploadInfo upload = service.updateSuccess(record.getVersionid(), AppUpdateService.APP_ID)
                    .toBlocking().single();
            if (upload.getStatus() != 1) {
                Log.w(TAG, "update report refused: " + upload.getMessage());
                return;
            }
            pref.uploadedVersionCode().put(versionCode);
        } catch (RuntimeException e) {
            // HTTP errors, network errors (wrapped by toBlocking) and unreadable replies.
            Log.w(TAG, "update report failed", e);
        }
    }
}
