/*
 * Walks the app's start path and prints what each stage does instead of asserting it. The stages
 * are the launcher activity, the services it started, the stored version code, and then the home
 * and search screens, each built from the intent the screen before it started. Queued services are
 * run one by one by runStartedServices. show gathers a screen's visible texts through a
 * depth-first walk in collect.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlezo.component.GrayService;
import com.evlezo.component.preferences.UploadPreferences_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import evdenix.me.player.MusicService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app in Robolectric from its launcher activity, as the launcher intent
 * starts it, and prints which screens open and what they show. Not part of the default test set.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The update URL is set only when none was given on the command line, so a run can point
        // elsewhere.
        if (System.getProperty("medionled.updateUrl") == null) {
            System.setProperty("medionled.updateUrl", "http://127.0.0.1:8080/tp_app/");
        }
        Application app = RuntimeEnvironment.getApplication();
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(new Intent(app, MusicService.class)));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity_.class, launch).setup().get();
        show(launcher);
        // The version code is read only after the started services have run.
        runStartedServices(app);
        System.out.println("update report: stored version code '"
                + new UploadPreferences_(app).uploadedVersionCode().get() + "'");
        // Advances the main looper by 800 ms of fake time so that work the launcher delays by up
        // to that much runs before its next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        Activity home = Robolectric.buildActivity(HomeActivity_.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("splash finishing: " + launcher.isFinishing());
        show(home);
        Activity search = Robolectric.buildActivity(SearchActivity2_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(search);
        Intent next = shadowOf(search).getNextStartedActivity();
        // The search screen may start nothing, so a null intent is only skipped.
        if (next != null) {
            System.out.println("search screen asks for: " + next.getAction());
        }
    }

    /**
     * Drains the started-service queue. The queue is read afresh on each turn, so services started
     * by a running service are run too. MusicService is only logged because an instance is already
     * bound. Each other service is created and given one start command, then the main looper is
     * idled every 50 ms until the service stops itself, for at most 100 turns (about 5 s).
     * GrayService gets no waiting turns.
     */
    private static void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each queued intent must name its component. The class is loaded by that name, and
            // asSubclass throws ClassCastException if it is not a Service.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("service started: " + type.getSimpleName() + " " + intent.getAction());
            if (type == MusicService.class) {
                continue;
            }
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf() && type != GrayService.class; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static void show(Activity activity) {
        // LinkedHashSet keeps texts in first-seen order and drops repeats before they are joined
        // with " | ".
        Set<String> texts = new LinkedHashSet<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, Set<String> texts) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
