/*
 * Drives the shake tab of the home screen under Robolectric. Before each test, setUp binds the
 * music service in-process, registers a fake accelerometer and opens a home activity on the shake
 * tab. Each test stores a shake action index in the preferences, then feeds a pair of sensor
 * readings through shake and advances the main looper. The test reads the results back from frames
 * the connected lamp records, from local light broadcasts and from the music service. The nanos
 * field is the running sensor timestamp that successive shakes in one test share.
 */
package com.evlezo.view;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.evlezo.Lamp;
import com.evlezo.component.preferences.AppPreferences_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evdenix.me.player.MusicService;
import me.evdenix.medionled.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeFragmentTest {

    private Application app;
    private SensorManager sensors;
    private Sensor accel;
    private AppPreferences_ pref;
    private HomeActivity_ home;
    private MusicService music;
    /**
     * Sensor timestamp in nanoseconds. It starts at 0 in each test, because JUnit makes a new
     * instance per test, and only grows, so every pair of events is later than the one before.
     */
    private long nanos;

    @Before
    public void openShakeTab() {
        app = RuntimeEnvironment.getApplication();
        // The service is created directly and its binder is handed to the shadow, so a bindService
        // from the activity connects to this very instance, which the music test later asks
        // isPlaying.
        music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(new Intent(app, MusicService.class)));
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without this sensor the shadow sensor manager would offer no accelerometer for the
        // screen to listen to.
        shadowOf(sensors).addSensor(accel);
        pref = new AppPreferences_(app);
        // setup runs create, start and resume, so the activity is live before the tab click. The
        // idle after the click runs the work that click posted, so the shake tab is in place
        // before any test starts.
        home = Robolectric.buildActivity(HomeActivity_.class, new Intent(app, HomeActivity_.class)).setup().get();
        home.findViewById(R.id.rbnShake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shakeRunsTheStoredAction() throws Exception {
        Lamp lamp = Lamp.connected();
        final List<Boolean> onOff = new ArrayList<>();
        // Records the on/off flag of each light broadcast. The default true means a broadcast
        // without the extra counts as on.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onOff.add(intent.getBooleanExtra("me.evdenix.medionled.actions.EXTRA_LIGHT_ON_OFF", true));
            }
        }, new IntentFilter("me.evdenix.medionled.actions.ACTION_LIGHT_ON_OFF"));
        lamp.frames();

        // 0: a random colour, always off the initial full red since it is drawn from 0..254
        pref.shakePosition().put(0);
        shake();
        byte[] frame = lamp.last(0x28);
        // Masking with 0xff turns the signed byte into 0..255 so it can be compared with 0xff. A
        // value drawn from 0..254 can never equal it.
        assertNotEquals(0xff, frame[3] & 0xff);
        assertArrayEquals(new byte[]{0, 0, 0}, Arrays.copyOfRange(frame, 6, 9));

        // 1: the light goes off, told to the lamp and to the screens
        pref.shakePosition().put(1);
        shake();
        // new byte[5] is five zeros, so bytes 3 to 7 of the latest frame must all be zero.
        assertArrayEquals(new byte[5], Arrays.copyOfRange(lamp.last(0x28), 3, 8));
        // Exactly one broadcast must have arrived, carrying false; the colour shake above sent
        // none.
        assertEquals(Arrays.asList(false), onOff);
    }

    @Test
    public void musicShakesBeforeTheServiceConnectsDoNothing() {
        // The first home leaves the shake tab, so only the new one listens.
        home.findViewById(R.id.rbnControl).performClick();
        // Binds to the music service fail from here on, so the new home never gets a connection to
        // it.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        home = Robolectric.buildActivity(HomeActivity_.class, new Intent(app, HomeActivity_.class)).setup().get();
        home.findViewById(R.id.rbnShake).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both position 2 and position 3 are shaken. The setting test shows that position 3 is
        // displayed as the next-song action.
        pref.shakePosition().put(2);
        shake();
        pref.shakePosition().put(3);
        shake();
        assertFalse(music.isPlaying());
    }

    @Test
    public void settingScreenChoiceIsStoredAndShown() {
        home.findViewById(R.id.btnSetting).performClick();
        // The setting screen is started for a result, and its intent is reused to build that
        // screen.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        ShakeSettingActivity_ setting = Robolectric.buildActivity(ShakeSettingActivity_.class, started.intent).setup().get();
        setting.findViewById(R.id.panelItem4).performClick();
        setting.onBackPressed();
        // Delivers the setting screen's result code and intent to home, as the system would after
        // the back press, so home can refresh txvCurrent.
        shadowOf(home).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());

        // The fourth panel item is stored as position 3.
        assertEquals(3, (int) pref.shakePosition().get());
        TextView current = (TextView) home.findViewById(R.id.txvCurrent);
        assertEquals(home.getString(R.string.currentShakeSetting, home.getString(R.string.nextSong)),
                current.getText().toString());
    }

    /** Two readings 20 m/s² apart, then the 2 s the screen waits before acting. */
    private void shake() {
        // Each shake moves the clock 2,000,000,000 ns (2 s) past the last one.
        nanos += 2000000000L;
        // The two events are 1 ns apart. x jumps from 0 to 20 while z stays at 9.8, which gives
        // the 20 m/s² difference.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[]{0f, 0f, 9.8f}).setTimestamp(nanos).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[]{20f, 0f, 9.8f}).setTimestamp(nanos + 1).build());
        // Advances the fake clock by 2000 ms so the screen's delayed action runs before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }
}
