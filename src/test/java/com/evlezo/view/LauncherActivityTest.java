/*
 * Checks the splash screen's start-up sequence. Launching it from the package's launch intent must
 * start three services in a fixed order: the GrayService first, then AppService twice, with the
 * upload and then the alarm action. It must then wait on the main looper before opening
 * HomeActivity_ with the launching flag and finishing itself. The two idle steps, 700 ms and then
 * 100 ms more, pin the delay to more than 700 ms and at most 800 ms.
 */
package com.evlezo.view;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evlezo.component.GrayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import evdenix.me.base.component.AppService;
import evdenix.me.base.component.IntentKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherStartsServicesThenHomeAfter800ms() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the same intent the system would use to launch the app, so it reaches the splash
        // activity the manifest declares for launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume. The services are expected to be started by the
        // time it returns.
        LauncherActivity_ splash = Robolectric.buildActivity(LauncherActivity_.class, launch).setup().get();

        // getNextStartedService pops one intent at a time from the started-services queue, so
        // these three calls also check the order in which the services were started.
        assertEquals(GrayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent upload = shadowOf(app).getNextStartedService();
        Intent alarm = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), upload.getComponent().getClassName());
        assertEquals(IntentKey.ACTION_UPLOAD_UPDATE_IN_APP, upload.getAction());
        assertEquals(AppService.class.getName(), alarm.getComponent().getClassName());
        assertEquals(IntentKey.ACTION_SETTING_ALARM, alarm.getAction());

        ShadowActivity shadow = shadowOf(splash);
        // At 700 ms of main-looper time the delayed start of Home must still be pending, and the
        // splash must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(shadow.getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The next 100 ms, 800 ms in total, must be enough for the delayed task to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = shadow.getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        // The flag defaults to false here, so it must be set explicitly on the intent that starts
        // Home.
        assertTrue(home.getBooleanExtra(HomeActivity_.IS_LAUNCHING_EXTRA, false));
        assertTrue(splash.isFinishing());
    }
}
