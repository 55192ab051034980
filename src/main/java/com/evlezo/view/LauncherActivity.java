/*
 * Splash screen: once the views are bound it starts GrayService, in-app update upload and alarm
 * setup, switches the window to fullscreen, then after 800 ms opens HomeActivity with isLaunching
 * set and finishes itself.
 */
package com.evlezo.view;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.Button;

import com.evlezo.component.GrayService;

import me.evdenix.medionled.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppService;
import evdenix.me.base.component.BaseActivity;

@EActivity(R.layout.activity_launcher)
public class LauncherActivity extends BaseActivity {

    @ViewById Button btnNext;

    @AfterViews
    void init() {
        startDaemonService();
        AppService.startUploadUpdateInApp(context);
        AppService.startSettingAlarm(getContext());

        // set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        postInMainDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 800 ms after init.
                toHome();
            }
        }, 800);
    }

    @Click
    void btnNextClicked() {
        toast("测试");
    }

    void toHome() {
        HomeActivity_.intent(getContext())
                .isLaunching(true)
                .start();
        // Finishing removes the splash screen, so Back from the home screen does not return to it.
        finish();

    }

    private void startDaemonService() {
        Intent intent = new Intent(getApplicationContext(), GrayService.class);
        startService(intent);
    }


}
